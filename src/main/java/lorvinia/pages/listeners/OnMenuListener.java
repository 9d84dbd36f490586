package lorvinia.pages.listeners;

import lorvinia.configs.Config;

public interface OnMenuListener {
	void onOpenByDiamondDialog();

	void onOpenItemDialog(String levelId);

	void onClickNullLevel();

	/**
	 * Returns true when the item was upgraded.
	 */
	boolean onUpgradeItem(Config.Item item, int level);

	void onOpenItemInfoDialog(Config.Item item);
}
