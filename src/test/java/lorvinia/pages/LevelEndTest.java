/*
 * Plays level 1_2 through its endings: pause, loss and resurrection, time-out, the rating prompt,
 * winning and keyboard control. Each test drives the game through LevelPlay and checks the dialog
 * shown, life, time, diamonds, gold and saved stars. play resets the stars and wallet that earlier
 * tests in the same process may have changed. fall and win put the role at the pit and coin
 * columns named in play's comment. The last test builds win and failure dialogs directly to check
 * star thresholds and that only a better star count is saved.
 */
package lorvinia.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.configs.Config;
import lorvinia.pages.dialogs.GameFailureDialog;
import lorvinia.pages.dialogs.GameInDropDialog;
import lorvinia.pages.dialogs.GamePauseDialog;
import lorvinia.pages.dialogs.GameRate;
import lorvinia.pages.dialogs.GameResurrectionDialog;
import lorvinia.pages.dialogs.GameWinDialog;
import lorvinia.pages.dialogs.MenuByDiamondDialog;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.records.UserData;
import lorvinia.utils.DebugUtils;
import psd.lg0311.DialogAdapter;
import psd.lg0311.widget.FntWidget;
import psd.utils.Storage;
import sdk.gamelg.GameUse;
import testsupport.LevelPlay;

/** The ends of a level (E15-E19), the keyboard (E20), and the rules of stars and resurrection. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest {
	/** Level 1_2: 9 coins in all, 120 s; pit at columns 21-23; coins at 46-48 before the flag at 56. */
	static GameStart play() {
		GameStart game = LevelPlay.start("1_2");
		// Not won yet, with an empty wallet, whatever earlier tests of this process left.
		UserData.setStar("1_2", 0);
		// Set to -1 so that a win can be seen unlocking the next level (0).
		UserData.setStar("1_5", -1);
		MenuJobsTest.emptyWallet();
		return game;
	}

	/** The role, on its last life, falls into the pit. */
	static void fall(GameStart game) {
		// Life 1 makes this the last life; column 22 lies in the 21-23 pit, and a dialog must open
		// within 4 s.
		LevelPlay.role().setLife(1);
		LevelPlay.put(LevelPlay.role(), 22, 3);
		assertTrue(game.runUntil(() -> GameStart.dialog() != null, 4));
	}

	/** The role picks up the three coins before the flag and runs into it. */
	static void win(GameStart game) {
		// Column 45 is just before the coins at 46-48; running right for up to 5 s collects them
		// and reaches the flag at 56.
		LevelPlay.put(LevelPlay.role(), 45, 2);
		assertTrue(LevelPlay.runRight(game, 5));
	}

	static String label(DialogAdapter dialog, String path, int index) {
		return ((FntWidget) LevelPlay.shown(dialog, path, index)).getText();
	}

	static boolean visible(DialogAdapter dialog, String path) {
		return LevelPlay.shown(dialog, path, 0).isVisible();
	}

	@Test
	public void pauseFreezesTheLevelAndResumesRestartsOrGoesHome() {
		GameStart game = play();
		GamePage page = GamePage.instance;
		game.tap("/zanting");
		LevelPlay.dialog(game, GamePauseDialog.class);
		// The level is paused while the dialog is open; BACK closes it and resumes play.
		assertTrue(page.getTmxWidget().isPause());
		game.key("BACK");
		assertNull(GameStart.dialog());
		assertFalse(page.getTmxWidget().isPause());
		game.phone.controller.pause();
		// Pausing and resuming the app reopens the pause dialog.
		game.phone.controller.resume();
		LevelPlay.dialog(game, GamePauseDialog.class);
		LevelPlay.press(game, "ji");
		assertNull(GameStart.dialog());
		game.key("BACK");
		LevelPlay.dialog(game, GamePauseDialog.class);
		LevelPlay.press(game, "chong");
		// chong builds a new GamePage for the same level, and begin starts play on it.
		assertNotSame(page, GamePage.instance);
		assertEquals("1_2", UserData.getCurrentLevel());
		LevelPlay.begin(game);
		game.key("BACK");
		LevelPlay.dialog(game, GamePauseDialog.class);
		LevelPlay.press(game, "zhu");
		assertTrue(game.runUntil(MenuChapterPage.class, 2));
	}

	@Test
	public void aTapOnThePauseVolumeKnobLeavesTheVolumeAsItWas() {
		GameStart game = play();
		GameUse.SetNoAD(true);
		game.tap("/zanting");
		LevelPlay.dialog(game, GamePauseDialog.class);
		game.tap("/noad/yinyue/tiaozheng/image104");
		float music = Storage.getFloat("volume_music");
		game.tap("/noad/yinyue/tiaozheng/image105");
		assertEquals(music, Storage.getFloat("volume_music"), 0.001f);
	}

	@Test
	public void theLastLifeLostOffersAResurrectionForFiveDiamonds() {
		GameStart game = play();
		UserData.diamond(7);
		LevelPlay.role().setGameTime(30);
		fall(game);
		GameResurrectionDialog offer = LevelPlay.dialog(game, GameResurrectionDialog.class);
		// The offer shows the 7 diamonds held; diam spends 5, leaving 2, and restores full life
		// and the 120 s time.
		assertEquals("7", ((FntWidget) offer.findActor("afntgame")).getText());
		game.tap("diam");
		assertEquals(2, UserData.getDiamond());
		assertTrue(GameStart.dialog() instanceof GameInDropDialog);
		assertEquals(Config.LIFE.getVal(), LevelPlay.role().getLife());
		assertEquals(120, LevelPlay.role().getGameTime(), 0.5f);
	}

	@Test
	public void shortOfDiamondsTheShopOpensAVideoGivesOneLifeAndTheNextDeathFails() {
		GameStart game = play();
		UserData.diamond(4);
		fall(game);
		LevelPlay.dialog(game, GameResurrectionDialog.class);
		game.tap("diam");
		// With 4 diamonds, fewer than the 5 needed, diam opens the shop and changes nothing.
		assertTrue(GameStart.dialog() instanceof MenuByDiamondDialog);
		assertEquals(4, UserData.getDiamond());
		assertEquals(0, LevelPlay.role().getLife());
		game.tap("guanbi");
		assertTrue(GameStart.dialog() instanceof GameResurrectionDialog);
		// free grants one life without spending diamonds; the next death goes straight to failure.
		game.tap("free");
		game.run(0.2f);
		assertEquals(1, LevelPlay.role().getLife());
		assertEquals(4, UserData.getDiamond());
		LevelPlay.begin(game);
		fall(game);
		assertTrue(GameStart.dialog() instanceof GameFailureDialog);
	}

	@Test
	public void runningOutOfTimeFailsWithStarsButCreditsNothing() {
		GameStart game = play();
		LevelPlay.put(LevelPlay.role(), 45, 2);
		// 0.8 s from column 45 collects the three coins but does not reach the flag.
		LevelPlay.runRight(game, 0.8f);
		assertEquals(3, LevelPlay.role().getGold());
		// Setting the time to 1 s runs it out. The failure shows 3 coins and one star, but neither
		// the star nor the gold is saved.
		LevelPlay.role().setGameTime(1);
		GameFailureDialog failure = LevelPlay.dialog(game, GameFailureDialog.class);
		assertEquals("3", label(failure, "afntgame", 1));
		assertTrue(visible(failure, "star1"));
		assertFalse(visible(failure, "star2"));
		assertEquals(0, UserData.getStar("1_2"));
		assertEquals(0, UserData.getGold());
		// The video button on failure pays 1 diamond into the emptied wallet.
		LevelPlay.press(game, "video/button");
		assertEquals(1, UserData.getDiamond());
		LevelPlay.press(game, "zhu");
		assertTrue(game.runUntil(MenuChapterPage.class, 2));
	}

	@Test
	public void theThirdWinAsksForARatingThatPaysTenDiamondsOnce() {
		GameStart game = play();
		// Two wins were counted before this one.
		GameUse.pingl = 2;
		win(game);
		LevelPlay.dialog(game, GameRate.class);
		game.tap("free");
		assertEquals(10, UserData.getDiamond());
		Intent market = shadowOf(game.phone.activity).getNextStartedActivity();
		assertEquals("market://details?id=" + game.phone.activity.getPackageName(), market.getDataString());
		assertTrue(Storage.getBoolean("gameADVok"));
		GameWinDialog won = LevelPlay.dialog(game, GameWinDialog.class);
		assertEquals("10", label(won, "afntgame", 0));
		// After rating, israteApp is false, so the prompt does not come again.
		assertFalse(GameUse.israteApp());
	}

	@Test
	public void winningSavesStarsUnlocksTheNextLevelCreditsGoldAndGoesOn() {
		GameStart game = play();
		win(game);
		GameWinDialog won = LevelPlay.dialog(game, GameWinDialog.class);
		// 3 of 9 coins give 1 star; level 1_5 goes from -1 to 0, and the 3 coins are credited as
		// gold.
		assertEquals(1, UserData.getStar("1_2"));
		assertEquals(0, UserData.getStar("1_5"));
		assertEquals(3, UserData.getGold());
		assertEquals("3", label(won, "afntgame", 1));
		assertTrue(visible(won, "star1"));
		LevelPlay.press(game, "ji");
		assertEquals("1_5", UserData.getCurrentLevel());
		assertTrue(GameStart.page() instanceof GamePage);
	}

	@Test
	public void keysMoveJumpFireDebugUnlockAndWin() {
		GameStart game = play();
		RoleWidget role = LevelPlay.role();
		float x = role.getX();
		game.phone.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		game.run(0.5f);
		game.phone.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
		// D held for 0.5 s moves the role over 50 px, and J lifts it over 30 px within 0.2 s.
		assertTrue(role.getX() > x + 50);
		float y = role.getY();
		game.key("J");
		game.run(0.2f);
		assertTrue(role.getY() > y + 30);
		game.key("U");
		// U fires one bullet, K toggles debug drawing, and M unlocks 4_15.
		assertEquals(Config.BULLET.getVal() - 1, role.getBulletCount());
		game.key("K");
		game.run(0.1f);
		assertTrue(DebugUtils.debug);
		game.key("K");
		assertFalse(DebugUtils.debug);
		UserData.setStar("4_15", -1);
		game.key("M");
		assertEquals(0, UserData.getStar("4_15"));
		game.key("HOME");
		LevelPlay.dialog(game, GamePauseDialog.class);
		game.key("BACK");
		// HOME opens the pause dialog, BACK closes it, and Q wins at once with 3 stars.
		game.key("Q");
		LevelPlay.dialog(game, GameWinDialog.class);
		assertEquals(3, UserData.getStar("1_2"));
	}

	@Test
	public void starsFollowTheCollectedGoldShareAndOnlyABetterCountIsSaved() {
		play();
		// gold, of max gold, stars shown, stars then saved
		int[][] wins = {{24, 50, 1, 1}, {25, 50, 2, 2}, {39, 50, 2, 2}, {40, 50, 3, 3}, {0, 50, 1, 3}, {0, 0, 3, 3}};
		for (int[] win : wins) {
			GameWinDialog dialog = new GameWinDialog("1_2", win[0], win[1], 0, 60, false, 0);
			GamePage.instance.showDialog(dialog);
			for (int stars = 1; stars <= 3; stars++) {
				assertEquals(stars == win[2], visible(dialog, "star" + stars));
			}
			assertEquals(win[3], UserData.getStar("1_2"));
			dialog.close();
			// The failure dialog shows the same stars, while the saved count stays what the win
			// dialog left.
			GameFailureDialog failure = new GameFailureDialog("1_2", win[0], win[1], 0, 0);
			GamePage.instance.showDialog(failure);
			for (int stars = 1; stars <= 3; stars++) {
				assertEquals(stars == win[2], visible(failure, "star" + stars));
			}
			assertEquals(win[3], UserData.getStar("1_2"));
			failure.close();
		}
		assertEquals(0, UserData.getStar("1_5"));
		// 24 + 25 + 39 + 40 + 0 + 0 = 128: each win credits its gold, and failures credit none.
		assertEquals(128, UserData.getGold());
	}
}
