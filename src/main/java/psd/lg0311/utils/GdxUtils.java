/*
 * Exposes Utils' static drawing and logging helpers under another class name, adding nothing.
 */
package psd.lg0311.utils;

public class GdxUtils extends Utils {
}
