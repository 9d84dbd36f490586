package lorvinia.models;

/**
 * One entry of jsons/stars.json; the list order is the level order.
 */
public class Star {
	public String name;
}
