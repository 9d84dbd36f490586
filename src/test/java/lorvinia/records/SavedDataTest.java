/*
 * Checks that saved records survive a relaunch. restart tears the activity down, sets the records'
 * static fields back to the values a fresh process would have, and launches again up to the
 * chapter menu. After that, anything still present must have been read back from Storage. Each
 * test changes state through the menu or the record methods, restarts, and checks both the records
 * and what the menu shows.
 */
package lorvinia.records;

import static lorvinia.pages.MenuJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.LevelPlay.menu;

import android.content.Intent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.configs.Config;
import lorvinia.pages.dialogs.MenuSettingDialog;
import lorvinia.utils.SoundUtil;
import psd.utils.Storage;
import sdk.gamelg.GameUse;

/** Saved data (F1-F4) comes back when the launcher is started again. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {
	/**
	 * The launcher stopped and destroyed, the records' static fields back at their defaults as in
	 * a new process, and the launcher started again up to the chapter menu.
	 */
	static GameStart restart(GameStart game) throws Exception {
		// The activity goes through pause, stop and destroy before any field is touched, so the
		// old game does not run on top of the reset.
		game.phone.controller.pause().stop().destroy();
		for (Class<?> record : new Class<?>[] {UserData.class, GameData.class, VideoPlay.class, OnlineDiamond.class}) {
			for (Field field : record.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Only static fields that are not final are reset. Setting a static final field by
				// reflection throws, and instance fields do not outlive the launch anyway.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					// Maps are emptied in place instead of being set to null, so later reads find
					// an empty map rather than null.
					if (Map.class.isAssignableFrom(field.getType())) {
						((Map<?, ?>) field.get(null)).clear();
					} else {
						// The type's default: 0, false or null.
						field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
					}
				}
			}
		}
		// SoundUtil is not one of the reset records, so its two volumes are set back to 1 by hand.
		// The last test's expected music volume of 0 can then only come from storage.
		for (String volume : new String[] {"volumeMusic", "volumeSound"}) {
			Field field = SoundUtil.class.getDeclaredField(volume);
			field.setAccessible(true);
			field.setFloat(null, 1);
		}
		// A new launch with an empty Intent, run on to the chapter menu.
		return menu(GameStart.launch(new Intent()));
	}

	@Test
	public void userDataComesBack() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		// The argument is the difference from the current gold, so the total lands on exactly
		// 1234, which the assert after restart expects.
		UserData.gold(1234 - UserData.getGold());
		UserData.diamond(56 - UserData.getDiamond());
		UserData.setStar("1_2", 2);
		UserData.setCurrentLevel("1_2");
		UserData.upgradeLevel(Config.MAGNET);
		UserData.setShowGuide(true);
		UserData.playCloud("2_1");
		game = restart(game);
		assertEquals(1234, UserData.getGold());
		assertEquals(56, UserData.getDiamond());
		assertEquals(2, UserData.getStar("1_2"));
		assertEquals("1_2", UserData.getCurrentLevel());
		assertEquals(1, UserData.getItemLevel(Config.MAGNET));
		assertTrue(UserData.isShowGuide());
		assertTrue(UserData.isPlayedCloud("2_1"));
		// The restored gold must also reach the menu's gold label, not only the record.
		assertEquals("1234", text("leftup/gold/afntgame"));
	}

	@Test
	public void dailyFreeRewardsAndChestClicksComeBack() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		game.tap("leftup2/online/ad");
		game.key("BACK");
		game.tap("/leftup/gold/button");
		game.tap("xzutu/xbutton/xinge14");
		int gold = UserData.getGold();
		game = restart(game);
		game.tap("/leftup/gold/button");
		// After restart, one gold claim and one diamond click are expected to be counted for the
		// day.
		assertEquals(1, GameData.getGoldCount());
		assertEquals(1, GameData.getDiamondClick());
		game.tap("xzutu/xbutton/xinge14");
		// The first tap after restart is expected to add 200 to the gold read before the restart.
		assertEquals(gold + 200, UserData.getGold());
	}

	@Test
	public void videoLimitsComeBack() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		VideoPlay.playOnce();
		game = restart(game);
		assertEquals(1, VideoPlay.count);
		assertFalse(GameStart.page().findActor("/rightup/video").isVisible());
	}

	@Test
	public void onlineCountdownVolumesAndAdKeysComeBack() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		game.tap("leftup2/online/ad");
		game.key("BACK");
		// Runs 2.2 s so the online countdown has moved off its start; the restored time is checked
		// to be below 179.
		game.run(2.2f);
		game.tap("/rightup/ettings/image26");
		game.tap("yinyue/on");
		GameUse.SetNoAD(true);
		GameUse.israteApp();
		game = restart(game);
		// One claim is saved, so the next reward is the second claim's 2 diamonds.
		assertEquals(1, Storage.getInt(OnlineDiamond.ONLINE_DIAMOND_COUNT));
		assertEquals(2, OnlineDiamond.getReward().diamond);
		assertTrue(OnlineDiamond.getTimeInt() < 179);
		assertEquals(0, SoundUtil.getVolumeMusic(), 0);
		game.tap("/rightup/ettings/image26");
		assertTrue(GameStart.dialog() instanceof MenuSettingDialog);
		assertTrue(GameStart.dialog().findActor("yinyue/off").isVisible());
		assertTrue(GameUse.isNoAD());
		assertEquals(1, GameUse.pingl);
	}
}
