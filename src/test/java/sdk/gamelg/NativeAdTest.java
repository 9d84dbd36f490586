package sdk.gamelg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.pages.dialogs.GameFailureDialog;
import lorvinia.pages.dialogs.GamePauseDialog;
import lorvinia.pages.dialogs.GameWinDialog;
import psd.lg0311.DialogAdapter;
import sdk.game.shaw.able.Sdkable;
import testsupport.LevelPlay;

/** A8: the native ad of the "yesad" layouts of the pause, failure and win dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
	/** What the game asks of the ad network, in order: native ads and the banner. */
	final List<String> asked = new ArrayList<String>();

	void listen() {
		final Sdkable network = GameUse.mSdkable;
		GameUse.mSdkable = (Sdkable) Proxy.newProxyInstance(Sdkable.class.getClassLoader(), new Class<?>[] {Sdkable.class},
				(proxy, method, args) -> {
					if (method.getName().matches("showNative|hideNativeAd|hideBanner|showBanner")) {
						asked.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					}
					return method.invoke(network, args);
				});
	}

	/** The dialog shows the "yesad" layout and has handed its "ad" slot to the network. */
	void showsTheAdAt(GameStart game, Class<? extends DialogAdapter> type, String place) {
		DialogAdapter dialog = LevelPlay.dialog(game, type);
		assertNull(dialog.findActor("noad"));
		assertNull(dialog.findActor("ad"));
		assertEquals("[showNative" + place + ", hideBanner]", asked.toString());
		asked.clear();
	}

	/** Leaving the dialog by the button hides the native ad and brings the banner back. */
	void leaveBy(GameStart game, String button) {
		LevelPlay.press(game, button);
		assertEquals("[hideNativeAd, showBanner]", asked.toString());
		asked.clear();
	}

	@Test
	public void pauseFailureAndWinDialogsShowTheNativeAdOverTheirSlotAndHideItOnLeaving() {
		GameStart game = LevelPlay.start("1_2");
		GameUse.timePause = GameUse.timeFailure = GameUse.timeWin = 0;
		listen();
		// The slot of the 800x500 dialog centred on the 1280x720 screen, in screen pixels from the bottom left.
		game.tap("/zanting");
		showsTheAdAt(game, GamePauseDialog.class, "[680, 210, 320.0, 300.0]");
		leaveBy(game, "ji");
		// The clock runs out.
		LevelPlay.role().setGameTime(0);
		showsTheAdAt(game, GameFailureDialog.class, "[690, 210, 320.0, 300.0]");
		leaveBy(game, "chong");
		LevelPlay.begin(game);
		game.key("Q");
		showsTheAdAt(game, GameWinDialog.class, "[690, 210, 320.0, 300.0]");
		leaveBy(game, "zhu");
	}
}
