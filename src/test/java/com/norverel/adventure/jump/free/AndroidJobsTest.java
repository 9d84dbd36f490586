/*
 * Robolectric tests that launch the game to its menu and drive it from the Android side. They go
 * through the activity controller, the push reminder service, the ad offer listener and the
 * billing listener, then read the results back from UserData, Storage, GameUse, ShowSdk and
 * Robolectric shadows. alarm advances the main looper's clock one simulated minute at a time until
 * the reminder notification appears. offerReward and paid reach private listener fields by
 * reflection and call them as the outside services would. Game state is static and outlives a
 * test, so offersPaidOutAtLaunch clears the stored offer listener before launching.
 */
package com.norverel.adventure.jump.free;

import static lorvinia.pages.MenuJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LevelPlay.menu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.common.util.GameGooglePlayBillingUtil;
import com.gameone.one.SDKAgent;
import com.gameone.one.TaskActiveListener;
import com.lg0311.game.MyGdxGame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import device.GameStart;
import lorvinia.game.gt.GT;
import lorvinia.pages.dialogs.GameDiamondsDialog;
import lorvinia.pages.dialogs.MenuByDiamondDialog;
import lorvinia.records.UserData;
import psd.lg0311.widget.FntWidget;
import psd.utils.Storage;
import sdk.gamelg.GameUse;
import sdk.gamelg.ShowSdk;
import sdk.gplus.push.PushService;

/** The jobs of the Android side: lifecycle, push reminders, ads and analytics, the cheat menu. */
@RunWith(RobolectricTestRunner.class)
public class AndroidJobsTest {
	@Test
	public void lifecycleReachesThePagesAndBackAndOrientationAreKept() {
		GameStart game = menu(GameStart.launch(new Intent()));
		Activity activity = game.phone.activity;
		// Pause then resume runs the activity lifecycle; the test passes if nothing throws and the
		// later checks hold.
		game.phone.controller.pause().resume();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Asking for portrait leaves the requested orientation at landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		game.phone.controller.pause().stop().destroy();
	}

	@Test
	public void theCheatMenuStaysClosedWithoutTheSandboxSetting() {
		GameStart game = menu(GameStart.launch(new Intent()));
		// The count is taken before the key, so only a dialog opened by the menu key would change
		// it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		game.phone.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(GT.DeBug);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** Raises the reminder and lets the phone's clock run until it shows; the minutes it took. */
	static int alarm(PushService push, String tag) throws Exception {
		// alarm(String) is private, so it is called by reflection.
		Method alarm = PushService.class.getDeclaredMethod("alarm", String.class);
		alarm.setAccessible(true);
		alarm.invoke(push, tag);
		// At most 16 * 60 = 960 simulated minutes; -1 means no reminder showed in that time.
		for (int minutes = 0; minutes < 16 * 60; minutes++) {
			// idle runs due tasks without moving the clock, so a reminder shown at once returns 0
			// minutes.
			shadowOf(Looper.getMainLooper()).idle();
			if (notification(push) != null) {
				return minutes;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		}
		return -1;
	}

	static Notification notification(PushService push) {
		// Reminders are read from notification id 1000; null when none is posted.
		return shadowOf((NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
	}

	@Test
	public void pushReminderCarriesDiamondsThatTheMenuCreditsAndCounts() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		PushService push = (PushService) game.phone.services.get(0);
		game.phone.controller.pause();
		alarm(push, PushService.TAG_HOUR2);
		// The intent saved in the notification's PendingIntent is what a tap would deliver.
		Intent tap = shadowOf(notification(push).contentIntent).getSavedIntent();
		assertEquals(AndroidLauncher.class.getName(), tap.getComponent().getClassName());
		assertEquals(2, tap.getIntExtra(PushService.EXTRA_DIAMOND, 0));
		int diamonds = UserData.getDiamond();
		// The tap reaches the activity as a new intent; the 0.3 s run lets the game credit it and
		// open its dialog.
		game.phone.controller.newIntent(tap).resume();
		game.run(0.3f);
		assertTrue(GameStart.dialog() instanceof GameDiamondsDialog);
		assertEquals(diamonds + 2, UserData.getDiamond());
		assertEquals(1, push.getSharedPreferences("PushService", Context.MODE_MULTI_PROCESS).getInt(PushService.GET_DIAMOND_COUNT, 0));
		game.phone.controller.pause();
		((NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
		// The first notification was cancelled above, so the one read here can only be the 24-hour
		// reminder.
		alarm(push, PushService.TAG_HOUR24);
		tap = shadowOf(notification(push).contentIntent).getSavedIntent();
		assertEquals(PushService.TAG_HOUR24, tap.getStringExtra(PushService.EXTRA_TAG));
		// Default -1 tells an explicit 0 apart from a missing extra; the 24-hour reminder carries
		// 0 diamonds.
		assertEquals(0, tap.getIntExtra(PushService.EXTRA_DIAMOND, -1));
	}

	@Test
	public void pushDiamondsStopAfterThreeClaimsADayAndLaterRemindersComeInTheDay() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		PushService push = (PushService) game.phone.services.get(0);
		// An old date in yy/MM/dd with count 3; saving a claim on a new day resets the count to 1.
		push.getSharedPreferences("PushService", Context.MODE_MULTI_PROCESS).edit()
				.putString(PushService.GET_DIAMOND_TIME, "00/01/01").putInt(PushService.GET_DIAMOND_COUNT, 3).commit();
		PushService.saveDiamond(push);
		assertEquals(1, push.getSharedPreferences("PushService", Context.MODE_MULTI_PROCESS).getInt(PushService.GET_DIAMOND_COUNT, 0));
		// Today's date with count 3: the daily cap is already reached.
		push.getSharedPreferences("PushService", Context.MODE_MULTI_PROCESS).edit()
				.putString(PushService.GET_DIAMOND_TIME, new SimpleDateFormat("yy/MM/dd").format(new Date()))
				.putInt(PushService.GET_DIAMOND_COUNT, 3).commit();
		MyGdxGame.clearExtraDiamonds();
		// At the cap, the 2-hour reminder never shows within 960 minutes and queues no extra
		// diamonds.
		assertEquals(-1, alarm(push, PushService.TAG_HOUR2));
		assertEquals(0, MyGdxGame.getExtraDiamonds());
		Calendar shown = Calendar.getInstance();
		// Night is 23:00 to 07:59. At 23:30, for example, the reminder waits until the hour is 8,
		// so it takes more than 0 minutes exactly at night.
		boolean night = shown.get(Calendar.HOUR_OF_DAY) >= 23 || shown.get(Calendar.HOUR_OF_DAY) < 8;
		int minutes = alarm(push, PushService.TAG_HOUR24);
		assertEquals(push.getString(R.string.push_hour24), shadowOf(notification(push)).getContentText());
		shown.add(Calendar.MINUTE, minutes);
		assertEquals(night, minutes > 0);
		if (night) {
			assertEquals(8, shown.get(Calendar.HOUR_OF_DAY));
		}
	}

	/** The offer-wall listener that the ad stand-in keeps. */
	static Field offerListener() throws Exception {
		// The field is static, so it is read and written with a null owner.
		Field listener = SDKAgent.class.getDeclaredField("taskActiveListener");
		listener.setAccessible(true);
		return listener;
	}

	/** The ad network reports offers completed for the amount (test code may, as paid does for billing). */
	static void offerReward(GameStart game, int amount) throws Exception {
		((TaskActiveListener) offerListener().get(null)).onReward(game.phone.activity, amount);
		game.run(0.3f);
	}

	@Test
	public void offersPaidOutAtLaunchCreditGoldAboveZeroOnly() throws Exception {
		// Cleared so that the listener in use is the one set during this launch.
		offerListener().set(null, null);
		GameStart game = menu(GameStart.launch(new Intent()));
		int gold = UserData.getGold();
		offerReward(game, 0);
		assertEquals(gold, UserData.getGold());
		offerReward(game, 25);
		// A reward outside the video button credits gold without opening a dialog.
		assertNull(GameStart.dialog());
		assertEquals(gold + 25, UserData.getGold());
		assertEquals(String.valueOf(gold + 25), text("leftup/gold/afntgame"));
	}

	@Test
	public void theVideoButtonsOffersCreditGoldWithItsDialogAboveZeroOnly() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		int gold = UserData.getGold();
		assertTrue(game.tap("/rightup/video"));
		offerReward(game, 0);
		assertNull(GameStart.dialog());
		assertEquals(gold, UserData.getGold());
		offerReward(game, 40);
		// The video reward dialog shows "+" followed by the amount.
		assertEquals("+40", ((FntWidget) GameStart.dialog().findActor("afntgame")).getText());
		assertEquals(gold + 40, UserData.getGold());
		assertEquals(String.valueOf(gold + 40), text("leftup/gold/afntgame"));
	}

	static void paid(String sku) throws Exception {
		// The billing singleton's private listener gets paySuccess with the sku, a fixed token,
		// two empty strings and "USD".
		Field listener = GameGooglePlayBillingUtil.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((GameGooglePlayBillingUtil.PurchaseFinishedListener) listener.get(GameGooglePlayBillingUtil.getInstance()))
				.paySuccess(sku, "token", "", "", "USD");
	}

	@Test
	public void aPaidSpendOfThreeDollarsTurnsAdsOffForGood() throws Exception {
		GameStart game = menu(GameStart.launch(new Intent()));
		game.tap("/leftup/diam/button");
		assertTrue(GameStart.dialog() instanceof MenuByDiamondDialog);
		int diamonds = UserData.getDiamond();
		game.tap("zu2/button");
		// The first purchase credits diamonds but leaves ads on; only after the second does isNoAD
		// turn true.
		assertFalse(GameUse.isNoAD());
		paid("com.super.bros.adventure.jump.free2");
		assertTrue(UserData.getDiamond() > diamonds);
		assertFalse(GameUse.isNoAD());
		game.tap("zu1/button");
		paid("com.super.bros.adventure.jump.free1");
		assertTrue(GameUse.isNoAD());
		// Turning ads off is stored, hides image197 in the open dialog, and stops pause ads and
		// native ad loading.
		assertTrue(Storage.getBoolean("gameADn"));
		assertFalse(GameStart.dialog().findActor("image197").isVisible());
		assertFalse(ShowSdk.isPauseShow());
		assertFalse(GameUse.isNativeLoaded());
	}

	@Test
	public void interstitialsComeAtTheCountsKept() {
		menu(GameStart.launch(new Intent()));
		// Six pause checks mark an ad as due on the third and sixth, as the expected array shows.
		boolean[] due = new boolean[6];
		for (int i = 0; i < 6; i++) {
			ShowSdk.isPauseShow();
			due[i] = GameUse.showGameAd;
		}
		assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(due));
		for (int i = 0; i < 6; i++) {
			ShowSdk.isWinShow();
		}
		// After six win checks the counter reads 4 in memory and in storage, and Winkai is set.
		assertEquals(4, ShowSdk.Wintongji);
		assertTrue(ShowSdk.Winkai);
		assertEquals(4, Storage.getInt("Wintongji"));
	}
}
