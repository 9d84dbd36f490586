/*
 * Runs a daily ladder of timed diamond rewards, where each step counts down its seconds and can
 * then be claimed. updateStatus picks the step from today's stored claim count, resetting that
 * count when the yy/MM/dd date changes, and starts the step's countdown. act ticks it down and
 * saves whole seconds, and saveReceiveReward moves to the next step. init restores a saved
 * countdown, so call it before the first updateStatus.
 */
package lorvinia.records;

import java.text.SimpleDateFormat;
import java.util.Date;

import psd.utils.Storage;

import lorvinia.game.gt.GT;

public class OnlineDiamond {
	public final static String ONLINE_DIAMOND_COUNT = "onlineDiamondCount";
	public final static String ONLINE_DIAMOND_TIME = "onlineDiamondTime";
	public final static String ONLINE_DIAMOND_TIME_RECORD = "onlineDiamondTimeRecord";
	/**
	 * Each entry is seconds to wait and diamonds given; e.g. the third claim of the day (count 2)
	 * waits 300 s for 3 diamonds.
	 */
	public final static Reward[] REWARDS = { new Reward(0, 1), new Reward(3 * 60, 2), new Reward(5 * 60, 3), new Reward(10 * 60, 4), new Reward(20 * 60, 5) };
	public final static Reward[] DeBugREWARDS = { new Reward(0, 1), new Reward(10, 2), new Reward(20, 3), new Reward(30, 4), new Reward(40, 5) };
	private static Reward reward;
	private static float time;
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd");

	public static final void init() {
		time = Storage.getInt(ONLINE_DIAMOND_TIME_RECORD, 0);
	}

	/**
	 * 0,3,5,10,20（分钟）
	 */
	public static final Reward updateStatus() {
		String currentTime = simpleDateFormat.format(new Date()).toString();
		String lastTime = Storage.getString(ONLINE_DIAMOND_TIME);
		int count = Storage.getInt(ONLINE_DIAMOND_COUNT, 0);
		if (null == lastTime || !currentTime.equals(lastTime)) {
			count = 0;
			Storage.save(ONLINE_DIAMOND_TIME, currentTime);
			Storage.save(ONLINE_DIAMOND_COUNT, count);
		}

		if (GT.DeBug) {
			if (count < DeBugREWARDS.length) {
				Reward newReward = DeBugREWARDS[count];
				// Reward does not override equals, so this compares identity. A countdown starts
				// only when the step changes and no time remains, so a countdown restored by init
				// is kept.
				if (!newReward.equals(reward) && !(time > 0)) {
					time = newReward.second;
				}
				reward = newReward;
			} else {
				// Past the last step there is no reward today, and isTimeUp stays false.
				reward = null;
			}
		} else {
			if (count < REWARDS.length) {
				Reward newReward = REWARDS[count];
				if (!newReward.equals(reward) && !(time > 0)) {
					time = newReward.second;
				}
				reward = newReward;
			} else {
				reward = null;
			}
		}
		return reward;
	}

	public static final synchronized void saveReceiveReward() {
		int count = Storage.getInt(ONLINE_DIAMOND_COUNT, 0);
		count += 1;
		Storage.save(ONLINE_DIAMOND_COUNT, count);
		// Zero, saved too, lets the next updateStatus start the next countdown, also after a restart.
		time = 0;
		Storage.save(ONLINE_DIAMOND_TIME_RECORD, 0);
	}

	public static final void act(float delta) {
		int lastTime = getTimeInt();

		time -= delta;

		int newTime = getTimeInt();
		// Saves at most once per whole second and never a value at or below zero. A restart
		// during a countdown therefore resumes with at least 1 s left.
		if (newTime != lastTime && newTime > 0) {
			Storage.save(ONLINE_DIAMOND_TIME_RECORD, newTime);
		}
	}

	public static final boolean isTimeUp() {
		// Strictly below zero, so even the 0 s first step becomes due only after an act call with
		// positive delta.
		return reward != null && time < 0;
	}

	public static int getTimeInt() {
		return (int) time;
	}

	public static Reward getReward() {
		return reward;
	}

	public static final String getTimeString() {
		int seconds = getTimeInt();
		// Overshoot shows as 00:00; minutes wrap at 60, e.g. 125 s gives 02:05.
		if (seconds < 0)
			seconds = 0;
		int sec = seconds % 60;
		int minute = (seconds / 60) % 60;

		StringBuffer buffer = new StringBuffer();
		append(buffer, minute).append(":");
		append(buffer, sec);

		return buffer.toString();
	}

	private static final StringBuffer append(StringBuffer buffer, int v) {
		if (v < 10) {
			buffer.append("0");
		}
		buffer.append(v);
		return buffer;
	}

	public static final void save() {
		Storage.save(new OnlineDiamond());
	}

	public static class Reward {
		public int second;
		public int diamond;

		public Reward(int second, int diamond) {
			this.second = second;
			this.diamond = diamond;
		}
	}
}
