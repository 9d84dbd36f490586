/*
 * Notices that gold or diamonds changed, or that a video should play.
 */
package lorvinia.pages.listeners;

public interface OnUserDataChangeListener {
	void onGoldChange();

	void onDiamondChange();

	void onPlayVideo();
}
