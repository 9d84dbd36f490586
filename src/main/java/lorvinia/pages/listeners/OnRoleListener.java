/*
 * Callbacks a role raises when its bullets, gold, diamonds, time or life change, or when growth
 * plays.
 */
package lorvinia.pages.listeners;

public interface OnRoleListener {
	void onUpdateBullet();

	void onUpdateGold();

	void onUpdateDiamond();

	void onUpdateTime();

	void onUpdateLife(boolean isDrop);

	void onPlayGrowUp(boolean isPlaying);
}
