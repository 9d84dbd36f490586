package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import device.GameStart;
import lorvinia.pages.GamePage;
import lorvinia.pages.MenuChapterPage;
import lorvinia.pages.MenuTapToStartPage;
import lorvinia.pages.dialogs.MenuItemListDialog;
import lorvinia.records.UserData;

/** Starts the launcher and plays a level the way a player reaches it: title, menu, node. */
public class Levels {
	/**
	 * The level is unlocked and made the current one first, so the menu opens on its chapter;
	 * returns on the level's page with its intro still open.
	 */
	public static GameStart play(String level) {
		GameStart game = GameStart.launch(new Intent());
		if (UserData.getStar(level) < 0) {
			UserData.setStar(level, 0);
		}
		UserData.setCurrentLevel(level);
		assertTrue(game.runUntil(MenuTapToStartPage.class, 20));
		game.tap("/");
		assertTrue(game.runUntil(MenuChapterPage.class, 5));
		return node(game, level);
	}

	/** On the chapter menu, at the level's chapter: taps its node and goes on to the level. */
	public static GameStart node(GameStart game, String level) {
		String[] ids = level.split("_");
		game.run(0.6f);
		game.hold(GameStart.page().findActor("chapter" + ids[0] + "/node/gamemapnode", Integer.parseInt(ids[1]) - 1), 0.1f);
		if (GameStart.dialog() instanceof MenuItemListDialog) {
			game.tap("button");
		}
		assertTrue(game.runUntil(GamePage.class, 15));
		return game;
	}
}
