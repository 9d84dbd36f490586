/*
 * Level stage that builds a GameTmxWidget for map/<path>.tmx, sized to the viewport's world. It
 * wraps that widget in a BackgroundWidget, which is the only actor this class adds.
 */
package lorvinia.pages;

import com.badlogic.gdx.graphics.g2d.CpuSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.widgets.BackgroundWidget;
import lorvinia.pages.widgets.GameTmxWidget;
import lorvinia.utils.DebugUtils;

/**
 * 游戏关卡 界面
 */
public class GameTmxPage extends Stage {

	private BackgroundWidget	background;
	private GameTmxWidget		tmxWidget;

	private String tmxPath;
	
	public GameTmxPage(String tmxPath, OnGameListener onGameListener) {
		super(createViewport(), new CpuSpriteBatch());
		this.tmxPath = tmxPath;
		onViewportChange(getViewport(),onGameListener);
	}

	public void onViewportChange(Viewport viewport,OnGameListener onGameListener) {
		DebugUtils.print("screen : " + viewport.getWorldWidth() + " x " + viewport.getWorldHeight());
		tmxWidget = new GameTmxWidget("map/" + tmxPath + ".tmx", viewport.getWorldWidth(),
				viewport.getWorldHeight(),onGameListener);
		background = new BackgroundWidget(tmxWidget);
		addActor(background);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The stage does not own a batch it was given, so the page disposes its own.
		getBatch().dispose();
	}

	/**
	 * Delegates to the role of the current map widget, which the constructor creates through
	 * onViewportChange.
	 */
	public final void testRoleLife(int count) {
		tmxWidget.getRole().addLife(count);
	}

	public GameTmxWidget getTmxWidget() {
		return tmxWidget;
	}

	public BackgroundWidget getBackground() {
		return background;
	}
	
	/**
	 * Keeps 720 world units of height and lets width range from 720 to 1536, so a 1920 by 1080
	 * screen shows a 1280 by 720 world.
	 */
	private static Viewport createViewport() {
		return new ExtendViewport(720f, 720f, 1536f, 720f);
	}
}
