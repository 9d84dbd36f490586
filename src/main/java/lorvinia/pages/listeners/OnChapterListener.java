/*
 * Callback receiving the chosen chapter, the level, and a boss flag.
 */
package lorvinia.pages.listeners;

public interface OnChapterListener {
	void onChapterSelected(int chapter, int level, boolean isBoss);
}
