/*
 * Single callback with no arguments, run on show.
 */
package lorvinia.pages.listeners;

public interface OnPlayPopListener {
	void onShow();
}
