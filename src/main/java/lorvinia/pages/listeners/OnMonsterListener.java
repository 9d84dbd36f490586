/*
 * Callback receiving the monster that has died.
 */
package lorvinia.pages.listeners;

import lorvinia.pages.widgets.tiles.MonsterWidget;

public interface OnMonsterListener {
	void onDeath(MonsterWidget monster);
}
