/*
 * Callbacks from the running game to its page: HUD values such as gold, diamonds, life, bullets,
 * time and boss life, events such as victory, guides and shakes, and the restart, back and
 * resurrect choices, where resurrect returns a boolean.
 */
package lorvinia.pages.listeners;

import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;

public interface OnGameListener {
	void onShowButtons();

	void onVictory();

	void onGuide(String guide);

	void onShowWarning();

	void onBossLife(int life, int maxLife);

	void onGold(int gold, int maxGold);

	void onDiamond(int diamond);

	void onLife(int life, boolean areSpawn);

	void onBullet(int bullet, int maxBullet);

	void onTime(float gameTime);

	void onRollingStone(ObstacleWidget obstacle);

	void onShake();

	void onGetItem(AnimationTileWidget item);

	void onRestart();

	void onBack();

	boolean onResurrect(boolean yesOrNo, boolean playVideo, OnUserDataChangeListener listener);

	boolean onResurrect(boolean yesOrNo, OnUserDataChangeListener listener);

	void onByDiamond();
}
