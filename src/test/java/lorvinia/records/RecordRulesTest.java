/*
 * Tests the daily limits and schedules of the GameData, VideoPlay and OnlineDiamond records. Each
 * test sets a record's starting state straight into Storage or its static fields, then checks its
 * counters and countdowns. A bare launcher is started before each test so that Storage works.
 */
package lorvinia.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import psd.utils.Storage;
import testsupport.TestLauncher;

/** The saved records' daily limits and schedules. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
	@Before
	public void start() {
		// An empty listener is enough here: these tests need the platform, not any game page.
		TestLauncher.start(new ApplicationAdapter() {
		});
	}

	@Test
	public void dailyFreeRewardCountersResetOnANewDayButClicksStay() {
		// The saved day is in the past, so the next updateNewDay treats today as a new day.
		Storage.save("GameData", "{\"day\":\"2000-01-01\",\"goldCount\":3,\"diamondCount\":2,\"diamondClick\":5}");
		GameData.load();
		assertEquals(3, GameData.getGoldCount());
		GameData.updateNewDay();
		assertEquals(0, GameData.getGoldCount());
		assertEquals(0, GameData.getDiamondCount());
		assertEquals(5, GameData.getDiamondClick());
		// The second updateNewDay runs on the same day and keeps the count at 1, so the reset
		// happens once per day.
		GameData.addGoldCount();
		GameData.updateNewDay();
		assertEquals(1, GameData.getGoldCount());
	}

	@Test
	public void videosAreThreeADayHalfAnHourApart() {
		// Today's date in the records' own yy/MM/dd format keeps the count from resetting. A count
		// of 2 with the last play 31 minutes ago leaves room for a third play.
		VideoPlay.lastDay = new SimpleDateFormat("yy/MM/dd").format(new Date());
		VideoPlay.count = 2;
		VideoPlay.lastPlay = System.currentTimeMillis() - 31 * 60 * 1000;
		assertTrue(VideoPlay.canPlay());
		VideoPlay.playOnce();
		// The count is now 3, so moving the last play further back still does not allow a fourth.
		assertFalse(VideoPlay.canPlay());
		VideoPlay.lastPlay -= 31 * 60 * 1000;
		assertFalse(VideoPlay.canPlay());
		// An earlier day lets play resume, and the check itself sets the count back to 0.
		VideoPlay.lastDay = "00/01/01";
		assertTrue(VideoPlay.canPlay());
		assertEquals(0, VideoPlay.count);
	}

	@Test
	public void aRewardClaimedJustBeforeARestartLeavesTheNextOneItsFullWait() {
		OnlineDiamond.saveReceiveReward();
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_TIME, new SimpleDateFormat("yy/MM/dd").format(new Date()));
		// One claim is already saved for today, so updateStatus starts the second claim's 3-minute
		// wait.
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_COUNT, 1);
		OnlineDiamond.updateStatus();
		// The 3-minute countdown saves its last whole second, 1, and then runs out.
		OnlineDiamond.act(179);
		// 179 + 1.5 = 180.5 s reaches the 180 s wait.
		OnlineDiamond.act(1.5f);
		assertTrue(OnlineDiamond.isTimeUp());
		OnlineDiamond.saveReceiveReward();
		OnlineDiamond.init();
		OnlineDiamond.updateStatus();
		// Reloading after the claim gives the third claim's full 5 minutes, not the stale 1 s left
		// from the second wait.
		assertEquals(300, OnlineDiamond.getTimeInt());
	}

	@Test
	public void onlineRewardsWaitLongerAndGiveMoreEachClaimOfTheDay() {
		OnlineDiamond.saveReceiveReward();
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_COUNT, 0);
		// The wait before each claim of the day, in minutes; the diamond reward grows from 1 to 5.
		int[] minutes = {0, 3, 5, 10, 20};
		for (int claim = 0; claim < 5; claim++) {
			OnlineDiamond.Reward reward = OnlineDiamond.updateStatus();
			assertEquals(claim + 1, reward.diamond);
			assertEquals(minutes[claim] * 60, OnlineDiamond.getTimeInt());
			OnlineDiamond.saveReceiveReward();
		}
		// After the fifth claim there is no reward left for the day, and no countdown is running.
		assertNull(OnlineDiamond.updateStatus());
		assertFalse(OnlineDiamond.isTimeUp());
	}
}
