package lorvinia.pages.models;

import lorvinia.models.Direction;

/**
 * Inclusive tile index bounds and the side to test; a null dir tests the whole rectangle.
 */
public class MapRect {
	public int left, right, bottom, top;
	public Direction dir;
}
