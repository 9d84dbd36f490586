/*
 * Shows one upgradable item's card: the current and next upgrade values, level pips, a gold or
 * diamond price, and the buy button, which is replaced by a grey one at max level. onCreate styles
 * the button and calls updateUI; a buy asks the listener to upgrade and refreshes only when the
 * listener reports success.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.ProgressBarWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.configs.Config;
import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3PsdAdapter;

@PsdAn("scenes/gamegroup.json")
public class MenuItemWidget extends Superm3PsdAdapter {
	private ProgressBarWidget levelbar;
	private Config.Item item;
	private OnMenuListener onMenuListener;

	public MenuItemWidget(Config.Item item, OnMenuListener onMenuListener) {
		this.item = item;
		this.onMenuListener = onMenuListener;
	}

	@Override
	protected void onCreate(PsdGroup source) {
		this.initButtonStyle("daoju/button");
		updateUI();
	}

	public final void updateUI() {
		// The level indexes up, gold and diamond; below max the code also reads up[level + 1], so
		// up needs maxItemLevel + 1 entries.
		int maxItemLevel = 6;
		int itemlevel = UserData.getItemLevel(item);

		// ------------------------------------------------------

		// 屏蔽“看广告”这一按钮
		findActor("ad").setVisible(false);

		// ------------------------------------------------------

		boolean ismax = itemlevel == maxItemLevel;

		// 升级时间变化
		FntWidget label = findActor("daoju/afntgame", 1);
		if (ismax) {
			label.setText("   " + item.up[itemlevel]);
		} else {
			// Pads each value to two digits: values 5 and 8 display as "05-08".
			label.setText((item.up[itemlevel] < 10 ? "0" : "") + item.up[itemlevel] + "-" + ((item.up[itemlevel + 1] < 10 ? "0" : "") + item.up[itemlevel + 1]));
		}
		// 升级进度
		PsdGroup levelBar = findActor("daoju/jindu");
		if (levelBar != null) {
			Array<Actor> children = levelBar.getChildren();
			for (int i = 0; i < children.size; i++) {
				Actor node = children.get(i);
				// The first itemlevel children are shown; at level 3 the first three pips are
				// visible.
				if (i < itemlevel) {
					node.setVisible(true);
				} else {
					node.setVisible(false);
				}
			}
		}

		// “已满”节点
		hide("daoju/yincang");

		// “敬请期待”
		hide("daoju/ui_shop");

		// 价格
		FntWidget priceLabel = findActor("daoju/afntgame");
		if (ismax) {
			hide("daoju/jiage/diam");
			hide("daoju/jiage/gold");
			hide("daoju/yincang");
			priceLabel.setVisible(false);
		} else {
			int price = item.gold[itemlevel];
			// A gold price of 0 means the item is priced in diamonds at this level.
			if (price != 0) {
				hide("daoju/jiage/diam");
				display("daoju/jiage/gold");
				priceLabel.setText(price);
			} else {
				price = item.diamond[itemlevel];
				display("daoju/jiage/diam");
				hide("daoju/jiage/gold");
				priceLabel.setText(price);
			}
		}

		// ------------------------------------------------------

		if (ismax) {
			hide("daoju/button");
			display("daoju/huise");
		} else {
			hide("daoju/huise");
			display("daoju/button");
		}
	}

	@PsdAn("button")
	private final void onBuy() {
		// The level is read fresh from UserData, not cached from the last updateUI.
		boolean done = onMenuListener.onUpgradeItem(item, UserData.getItemLevel(item));
		if (done) {
			updateUI();
		}
	}

	@PsdAn("buttonicon")
	private final void onItemInfo() {
		onMenuListener.onOpenItemInfoDialog(item);
	}
}
