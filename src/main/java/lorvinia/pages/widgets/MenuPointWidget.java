/*
 * Shows one level marker on the chapter map, drawn from the star count that UserData holds for its
 * level: locked or unlocked art, 0 to 3 stars, and a bobbing marker on the newest level. Clicking
 * opens the item dialog only when the level's map file exists and the level is unlocked; a marker
 * with no level reports the click instead.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.actions.ChapterNodeAction;
import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.records.UserData;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.Superm3PsdAdapter;

@PsdAn("scenes/mapone.json")
public class MenuPointWidget extends Superm3PsdAdapter {
	@PsdAn("btn")
	private Actor btn;
	private String level;
	private OnMenuListener listener;

	public MenuPointWidget(OnMenuListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(PsdGroup source) {
		// 按钮风格
		this.initButtonStyle("btn");

		// 屏蔽Flash节点
		findActor("map4").setVisible(false);
		// Hidden and untouchable so it cannot catch touches meant for the button.
		findActor("map4").setTouchable(Touchable.disabled);

		String[] stars = { "stat1", "stat2", "stat3" };
		for (String star : stars) {
			// Stars ignore touches so taps on them reach the button.
			findActor(star).setTouchable(Touchable.disabled);
		}

		// 更新地图按钮UI
		this.updateUI();
	}

	public void getButtonArea(Rectangle r) {
		// Gives the button's rectangle in this widget's coordinates by shifting it by the source
		// group's position.
		r.set(btn.getX() + this.getSource().getX(), btn.getY() + this.getSource().getY(), btn.getWidth(), btn.getHeight());
	}

	public final void setName(String name) {
		FntWidget label = findActor("btn/n18");
		label.setAlign(Align.center);
		label.setText(name);
		// updateUI reads level, so setLevel must come first for the name change to show that
		// level's stars.
		updateUI();
	}

	public final void setLevel(String level) {
		// A null level leaves the previous level in place.
		if (level != null) {
			this.level = level;
			UserData.updateLevel(level);
		}
	}

	public final void updateUI() {
		// -1 means locked; 0 to 3 is the number of stars earned.
		int star = UserData.getStar(level);

		// 关卡未解锁
		if (star == -1) {
			hide("btn/map1");
		} else {
			hide("btn/map0");
		}
		// 显示星星
		String[] stars = { "stat1", "stat2", "stat3" };
		hide(stars);
		if (star > 0) {
			// Only one star node is shown, the one matching the count: 2 shows "stat2" alone.
			display(stars[star - 1]);
		}

		// 最新关卡
		if (UserData.maxLevel != null && UserData.maxLevel.equals(level)) {
			display("map4");
			float df = 12;
			Actor map4 = findActor("map4");
			// Moves the marker up 12 and back down, 0.5 s each way, forever.
			map4.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, df, 0.5f), Actions.moveBy(0, -df, 0.5f))));
		} else {
			hide("map4");
		}
		// An unlocked level with no stars yet gets a ChapterNodeAction.
		if (star == 0) {
			DebugUtils.print("---");
			this.getSource().addAction(new ChapterNodeAction());
		}
	}

	@PsdAn("btn")
	public final void onClick() {

		// 关卡
		if (level != null) {
			// 地图存在且关卡已解锁
			FileHandle moduleMap = file("map/" + level + ".tmx");
			if (moduleMap.exists()) {
				// Checking >= 0 excludes locked levels (-1).
				if (UserData.getStar(level) >= 0) {
					listener.onOpenItemDialog(level);
				}
			}
		} else {
			listener.onClickNullLevel();
		}
	}

	@Override
	public PsdGroup getSource() {
		return super.getSource();
	}
}
