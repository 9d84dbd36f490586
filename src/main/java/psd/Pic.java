package psd;

/**
 * An image layer: textureName is a region of the file's atlas, or a texture path without one.
 */
public class Pic extends Element {
	public String textureName;
}
