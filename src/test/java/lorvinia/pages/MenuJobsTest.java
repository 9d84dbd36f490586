/*
 * Robolectric tests of the launcher's loading page, the title page and the chapter menu: each test
 * launches GameStart and drives it with taps, keys, swipes and stepped time. The checks read the
 * current page or dialog, UserData and Storage. title, emptyWallet and text are shared helpers,
 * and LevelPlayTest imports text for its HUD checks. The money tests zero the wallet first and
 * then add exact amounts, so every expected balance below is the amount added minus the amount
 * spent.
 */
package lorvinia.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.LevelPlay.menu;
import static testsupport.LevelPlay.tapNode;

import android.content.Intent;

import com.ms.nox.Nox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.configs.Config;
import lorvinia.pages.dialogs.GameOnlineDialog;
import lorvinia.pages.dialogs.GamePromptDialog;
import lorvinia.pages.dialogs.MenuByDiamondDialog;
import lorvinia.pages.dialogs.MenuByGoldDialog;
import lorvinia.pages.dialogs.MenuItemListDialog;
import lorvinia.pages.dialogs.MenuSettingDialog;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import psd.lg0311.PsdApplicationAdapter;
import psd.lg0311.widget.FntWidget;
import psd.utils.Storage;

/** The loading, title and chapter-menu jobs, each from the start of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * Runs the launched game for up to 20 s until the tap-to-start page is current, failing the
	 * test if it never arrives.
	 */
	static GameStart title(Intent intent) {
		GameStart game = GameStart.launch(intent);
		assertTrue(game.runUntil(MenuTapToStartPage.class, 20));
		return game;
	}

	/** The wallet emptied, whatever earlier tests of this process left in it. */
	static void emptyWallet() {
		// gold and diamond add their argument, so adding minus the balance zeroes it: 120 gold
		// plus -120 leaves 0.
		UserData.gold(-UserData.getGold());
		UserData.diamond(-UserData.getDiamond());
	}

	/**
	 * Reads the text of the actor at this path on the current page; a ClassCastException follows
	 * if that actor is not a FntWidget.
	 */
	public static String text(String path) {
		return ((FntWidget) GameStart.page().findActor(path)).getText();
	}

	@Test
	public void coldStartShowsTheLoadingPage() {
		GameStart game = GameStart.launch(new Intent());
		game.run(0.2f);
		// 0.2 s in, the loading page is still current and texture decryption is switched on.
		assertTrue(GameStart.page() instanceof MenuLoadingPage);
		assertTrue(PsdApplicationAdapter.isDecryptTexture());
	}

	@Test
	public void startupAdIsLoadedFromTheStandInNetwork() {
		GameStart game = GameStart.launch(new Intent());
		game.run(0.2f);
		assertFalse(Nox.progressDialog.isShowing());
	}

	@Test
	public void loadingFillsLoadsUserDataAndOpensTheTitle() {
		title(new Intent());
		// After loading, 1_1 has 0 stars and is the current level.
		assertEquals(0, UserData.getStar("1_1"));
		assertEquals("1_1", UserData.currentLevel);
	}

	@Test
	public void tapOpensTheMenuAndBackOnTheTitleLeaves() {
		GameStart game = menu(GameStart.launch(new Intent()));
		// BACK from the menu returns to the title within 2 s, and BACK on the title finishes the
		// activity.
		game.key("BACK");
		assertTrue(game.runUntil(MenuTapToStartPage.class, 2));
		game.key("BACK");
		game.run(0.2f);
		assertTrue(game.phone.activity.isFinishing());
	}

	@Test
	public void arrowsBrowseChaptersAndTheFirstVisitRevealsClouds() {
		// Removing 1_1 makes the menu treat it as a first visit, after which isPlayedCloud reports
		// it as seen.
		UserData.cloulds.remove("1_1");
		GameStart game = menu(GameStart.launch(new Intent()));
		assertTrue(UserData.isPlayedCloud("1_1"));
		// The left arrow is hidden on the first chapter, shows after moving right, and hides again
		// after moving back; a leftward swipe of 800 moves forward just as the right arrow does.
		assertFalse(GameStart.page().findActor("/mapleft").isVisible());
		game.tap("/mapright");
		game.run(0.6f);
		assertTrue(GameStart.page().findActor("/mapleft").isVisible());
		game.tap("/mapleft");
		game.run(0.6f);
		assertFalse(GameStart.page().findActor("/mapleft").isVisible());
		game.swipe(-800);
		game.run(0.6f);
		assertTrue(GameStart.page().findActor("/mapleft").isVisible());
	}

	@Test
	public void aNodeWithoutAMapShowsThePrompt() {
		GameStart game = GameStart.launch(new Intent());
		// 0 stars let 1_3 open, but it has no map, so the prompt appears and closes by itself
		// within 2.5 s.
		UserData.setStar("1_3", 0);
		tapNode(menu(game), "1_3");
		assertTrue(GameStart.dialog() instanceof GamePromptDialog);
		game.run(2.5f);
		assertNull(GameStart.dialog());
	}

	@Test
	public void upgradingAnItemPaysItsPriceOrOpensTheShopWhenShort() {
		GameStart game = menu(GameStart.launch(new Intent()));
		emptyWallet();
		int level = UserData.getItemLevel(Config.JUMP);
		game.tap("/rightup/shop/image23");
		assertTrue(GameStart.dialog() instanceof MenuItemListDialog);
		// With an empty wallet the upgrade opens the gold shop instead of paying.
		game.tap("daoju/button");
		assertTrue(GameStart.dialog() instanceof MenuByGoldDialog);
		game.key("BACK");
		// Price plus 7 pays for one level and leaves 7: with a price of 100, 107 becomes 7.
		UserData.gold(Config.JUMP.gold[level] + 7);
		game.tap("daoju/button");
		assertTrue(GameStart.dialog() instanceof MenuItemListDialog);
		assertEquals(level + 1, UserData.getItemLevel(Config.JUMP));
		assertEquals(7, UserData.getGold());
	}

	@Test
	public void aShortfallOpensTheShopOfTheMissingCurrency() {
		menu(GameStart.launch(new Intent()));
		emptyWallet();
		MenuChapterPage page = MenuChapterPage.instance;
		int diamondLevel = 4;
		UserData.gold(Config.JUMP.gold[diamondLevel]);
		// Level 4 also costs diamonds, so gold alone fails and opens the diamond shop; adding the
		// diamond price makes the same call succeed and spend every diamond.
		assertFalse(page.onUpgradeItem(Config.JUMP, diamondLevel));
		assertTrue(GameStart.dialog() instanceof MenuByDiamondDialog);
		UserData.diamond(Config.JUMP.diamond[diamondLevel]);
		int level = UserData.getItemLevel(Config.JUMP);
		assertTrue(page.onUpgradeItem(Config.JUMP, diamondLevel));
		assertEquals(level + 1, UserData.getItemLevel(Config.JUMP));
		assertEquals(0, UserData.getDiamond());
	}

	@Test
	public void goldShopTradesDiamondsAndGivesVideoGoldThreeTimesADay() {
		GameStart game = menu(GameStart.launch(new Intent()));
		emptyWallet();
		game.tap("/leftup/gold/button");
		assertTrue(GameStart.dialog() instanceof MenuByGoldDialog);
		game.tap("zu1/button");
		assertTrue(GameStart.dialog() instanceof MenuByDiamondDialog);
		game.key("BACK");
		// 50 diamonds trade for 500 gold and leave none.
		UserData.diamond(50);
		game.tap("zu1/button");
		assertEquals(0, UserData.getDiamond());
		assertEquals(500, UserData.getGold());
		// Three video rewards bring 500 to 1300, after which the video button is hidden.
		for (int i = 0; i < 3; i++) {
			game.tap("xzutu/xbutton/xinge14");
		}
		assertEquals(1300, UserData.getGold());
		assertEquals("1300", text("leftup/gold/afntgame"));
		assertFalse(GameStart.dialog().findActor("xzutu/xbutton/xinge14").isVisible());
	}

	@Test
	public void diamondShopPurchaseStaysUnpaidAndVideoGivesDiamonds() {
		GameStart game = menu(GameStart.launch(new Intent()));
		emptyWallet();
		game.tap("/leftup/diam/button");
		assertTrue(GameStart.dialog() instanceof MenuByDiamondDialog);
		game.tap("zu1/button");
		// Half a second after the purchase tap no diamond has arrived, while one video tap gives
		// exactly 1.
		game.run(0.5f);
		assertEquals(0, UserData.getDiamond());
		game.tap("xzutu/xbutton/xinge14");
		assertEquals(1, UserData.getDiamond());
	}

	@Test
	public void onlineChestIsClaimedAndSaved() {
		GameStart game = menu(GameStart.launch(new Intent()));
		emptyWallet();
		// Claiming the chest gives 1 diamond, stores a claim count of 1 and restarts the countdown
		// at 03:00; 1.2 s later it reads 02:5x.
		game.tap("leftup2/online/ad");
		assertTrue(GameStart.dialog() instanceof GameOnlineDialog);
		assertEquals(1, UserData.getDiamond());
		assertEquals(1, Storage.getInt(OnlineDiamond.ONLINE_DIAMOND_COUNT));
		assertEquals("03:00", text("leftup2/online/afntgame"));
		game.run(1.2f);
		assertTrue(text("leftup2/online/afntgame").startsWith("02:5"));
	}

	@Test
	public void settingsSwitchesAndSlidersSave() {
		GameStart game = menu(GameStart.launch(new Intent()));
		game.tap("/rightup/ettings/image26");
		assertTrue(GameStart.dialog() instanceof MenuSettingDialog);
		// Turning music off stores a volume of 0, and image104 sets the sound volume to about 0.5.
		game.tap("yinyue/on");
		assertEquals(0, Storage.getFloat("volume_music"), 0);
		game.tap("yinxiao/tiaozheng/image104");
		assertEquals(0.5f, Storage.getFloat("volume_sound"), 0.1f);
		float sound = Storage.getFloat("volume_sound");
		// A tap on image105 right after leaves the saved sound volume unchanged.
		game.tap("yinxiao/tiaozheng/image105");
		assertEquals(sound, Storage.getFloat("volume_sound"), 0.001f);
	}

	@Test
	public void backClosesTheTopDialog() {
		GameStart game = menu(GameStart.launch(new Intent()));
		game.tap("/rightup/ettings/image26");
		// BACK closes only the settings dialog and leaves the chapter page current.
		game.key("BACK");
		assertNull(GameStart.dialog());
		assertTrue(GameStart.page() instanceof MenuChapterPage);
	}
}
