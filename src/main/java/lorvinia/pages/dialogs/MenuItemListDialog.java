/*
 * Shows the item list dialog, with one MenuItemWidget per Config.items entry stacked vertically in
 * place of the "sc" placeholder. Built with a level path, it also shows a pulsing button that
 * loads that level. The menu-only constructor leaves tmxPath null, which hides the button and
 * makes goOn do nothing.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.configs.Config;
import lorvinia.game.gt.GT;
import lorvinia.pages.GameLoadingPage;
import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.pages.widgets.MenuItemWidget;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gameprop.json")
public class MenuItemListDialog extends Superm3DialogAdapter {
	private OnMenuListener onMenuListener;
	
	public MenuItemListDialog(OnMenuListener onMenuListener){
		this.onMenuListener = onMenuListener;
	}
	
	private String tmxPath;
	boolean isBoss;
	public MenuItemListDialog(String tmxPath, boolean isBoss, OnMenuListener onMenuListener){
		this.tmxPath = tmxPath;
		this.isBoss = isBoss;
		this.onMenuListener = onMenuListener;
		setAutoClose(false);
	}
	@Override
	protected void doCreate(PsdGroup psdGroup) {
		setCloseButton("guanbi");
		initButtonStyle("guanbi/image27");
		initButtonStyle("button");
		// The items are spaced 8 px apart and packed so the group has its full size before it
		// replaces "sc".
		VerticalGroup group = new VerticalGroup();
		group.space(8);
		for(Config.Item item : Config.items){
			MenuItemWidget w = new MenuItemWidget(item, onMenuListener);
			group.addActor(reflect(w));
		}
		group.pack();
		// "zhedang" is made untouchable so it does not take touches.
		findActor("zhedang").setTouchable(Touchable.disabled);
		replace(findActor("sc"), group);
		findActor("button").addAction(GT.foreverScale(0.8f, 0.3f));
		findActor("button").setVisible(tmxPath == null ? false : true);
	}
	
	@PsdAn("button")
	private final void goOn()
	{
		if(tmxPath != null){
			show(new GameLoadingPage(tmxPath, isBoss));
		}
	}

}
