package lorvinia.pages.listeners;

import lorvinia.pages.widgets.tiles.MonsterBulletWidget;

public interface OnMonsterBulletListener {
	/**
	 * Returns true to take over the bullet's disappearance.
	 */
	boolean onDisappear(MonsterBulletWidget monsterBullet);
}
