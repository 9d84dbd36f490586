package lorvinia.models;

/**
 * Side of a contact, facing or spawn side; center is contact from inside.
 */
public enum Direction {
	left, right, top, bottom, center
}
