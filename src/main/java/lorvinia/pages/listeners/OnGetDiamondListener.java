/*
 * Single callback with no arguments, fired when diamonds are gained.
 */
package lorvinia.pages.listeners;

public interface OnGetDiamondListener {
	void onGetDiamond();
}
