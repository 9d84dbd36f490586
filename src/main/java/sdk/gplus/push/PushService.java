/*
 * A started Android service that, on creation, starts four single-shot timers and posts a
 * notification when each one fires. The timers fire after 2, 24, 72 and 120 hours, or after 2, 12,
 * 14 and 16 minutes when GT.DeBug is set. alarm runs on the timer thread. It moves any firing
 * between 23:00 and 08:00 to 8 o'clock, then hands the work to the main-thread Handler.
 * notification picks the text for each tag and builds a tap intent to AndroidLauncher that carries
 * the tag and a diamond reward. For the h2 tag it checks a per-day claim count kept in the
 * "PushService" preferences, which saveDiamond also updates.
 */
package sdk.gplus.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.lg0311.game.MyGdxGame;
import com.norverel.adventure.jump.free.AndroidLauncher;
import com.norverel.adventure.jump.free.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lorvinia.game.gt.GT;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PushService extends Service {
	
	public static final boolean isTest = true;

	/**
	 * Passed to alarm and sent back to the launcher under EXTRA_TAG.
	 */
	public static final String TAG_HOUR2 = "h2";
	public static final String TAG_HOUR24 = "h24";
	public static final String TAG_HOUR72 = "h72";
	public static final String TAG_HOUR120 = "h120";

	public static final String EXTRA_TAG = "extraTag";
	public static final String EXTRA_DIAMOND = "extraDiamonds";
	public static final String EXTRA_FLAG = "extraFlag";

	/**
	 * Preference keys for the last claim date string and the number of claims made on that date.
	 */
	public static final String GET_DIAMOND_TIME = "getDiamondTime";
	public static final String GET_DIAMOND_COUNT = "getDiamondCount";

	/**
	 * Formats as two-digit year, month and day, so two equal strings mean the same calendar day.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd");

	/**
	 * Created when the service is constructed on the main thread, so posted notifications run
	 * there and not on a Timer thread.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.w("PushService", "Timer start");

		startTimer();
	}

	@Override
	public void onDestroy() {
		Log.w("PushService", "onDestroy ");

		cancelTimer();

		super.onDestroy();
	}

	private static final long secondLong = 1000;
	private static final long minuteLong = secondLong * 60;
	private static final long hourLong = minuteLong * 60;

	/**
	 * The fields are static, so they outlive a single service instance; startTimer cancels any
	 * earlier set before replacing them.
	 */
	private static HourTimer hour2, hour24, hour72, hour120;

	private final void cancelTimer() {
		cancelTimer(hour2, hour24, hour72, hour120);
	}

	/**
	 * Null entries are skipped because the fields are null before the first start.
	 */
	private final void cancelTimer(Timer... timers) {
		for (Timer timer : timers) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private final void startTimer(){
		// Cancelling first stops a second onCreate from leaving two sets of timers running.
		cancelTimer();

		// HourTimer.start reads these lengths as minutes in debug mode.
		if (GT.DeBug) {
			hour2 = new HourTimer(2) {

				@Override
				public void run() {
					alarm(TAG_HOUR2);
				}
			};

			hour24 = new HourTimer(12) {

				@Override
				public void run() {
					alarm(TAG_HOUR24);
				}
			};

			hour72 = new HourTimer(14) {

				@Override
				public void run() {
					alarm(TAG_HOUR72);
				}
			};

			hour120 = new HourTimer(16) {

				@Override
				public void run() {
					alarm(TAG_HOUR120);
				}
			};
		} else {
			hour2 = new HourTimer(2) {

				@Override
				public void run() {
					alarm(TAG_HOUR2);
				}
			};

			hour24 = new HourTimer(24) {

				@Override
				public void run() {
					alarm(TAG_HOUR24);
				}
			};

			hour72 = new HourTimer(72) {

				@Override
				public void run() {
					alarm(TAG_HOUR72);
				}
			};

			hour120 = new HourTimer(120) {

				@Override
				public void run() {
					alarm(TAG_HOUR120);
				}
			};
		}

		hour2.start();
		hour24.start();
		hour72.start();
		hour120.start();
	}

	/**
	 * A Timer whose run is overridden by the anonymous subclasses in startTimer; start schedules a
	 * task that calls that run.
	 */
	private class HourTimer extends Timer {
		protected int hour;

		/**
		 * @param length
		 *            小时
		 */
		public HourTimer(int length) {
			hour = length;
		}

		public HourTimer start() {
			long period;
			if (GT.DeBug) {
				// For example, a length of 24 gives 24 × 3,600,000 = 86,400,000 ms in release,
				// while a length of 12 in debug gives 720,000 ms.
				period = hour * minuteLong;
			} else {
				period = hour * hourLong;
			}
			schedule(new TimerTask() {
				@Override
				public void run() {
					HourTimer.this.run();
					// Inside the TimerTask, cancel() refers to the task's own cancel, so the task
					// runs once even though it is scheduled with a period.
					cancel();
				}
			}, period, period);
			return HourTimer.this;
		}

		public void run() {
		}
	}

	/**
	 * With no shift, the target equals now, so the notification is posted at once. At 23:30 the
	 * hour moves to 08 on the next day, giving 08:30, because only the hour field changes. At
	 * 02:15 it becomes 08:15 on the same day.
	 */
	private final void alarm(final String tag) {
		Calendar calendar = Calendar.getInstance();

		long now = System.currentTimeMillis();
		calendar.setTime(new Date(now));

		// Postpone late-night and early-morning notifications to 8 o'clock
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 23) {
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 8);
		} else if (hour < 8) {
			calendar.set(Calendar.HOUR_OF_DAY, 8);
		}

		// The wall-clock delay is added to the uptime clock because postAtTime measures time in
		// uptime milliseconds.
		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				notification(tag);
			}
		}, SystemClock.uptimeMillis() + (calendar.getTimeInMillis() - now));
	}

	private final void notification(final String tag) {

		NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancelling and reusing id 1000 keeps at most one of these notifications visible.
		notificationMgr.cancel(1000);

		int icon = R.drawable.ic_push;
		CharSequence title = getString(R.string.push_title), text = null;// 消息内容标题

		int extraDiamonds = 0;// 领取钻石
		final Intent intent = new Intent(getApplicationContext(),
                AndroidLauncher.class);

		if (tag.equals(TAG_HOUR2)) {
			text = getString(R.string.push_hour2);

			String time = load(PushService.this, GET_DIAMOND_TIME);// 时间

			String curTime = simpleDateFormat.format(new Date()).toString();

			int getCount = loadInt(PushService.this, GET_DIAMOND_COUNT);// 获取次数

			boolean get = true;
			// A date matching today with a stored count of 3 or more returns without notifying. A
			// missing or older date resets the stored count to 0 for today.
			if (time != null && time.equals(curTime)) {// 存在数据

				int count = getCount;
				if (count >= 3) {
					get = false;
				} else {
					count += 1;
				}
			} else {// 无数据
				save(PushService.this, GET_DIAMOND_TIME, curTime);
				// 更新获取钻石时间
				save(PushService.this, GET_DIAMOND_COUNT, 0);
			}
			if (get) {
				extraDiamonds = 2;
			} else {
				// Leaves before the reward is set, before the event is sent and before anything is
				// posted.
				return;
			}
		} else if (tag.equals(TAG_HOUR24)) {
			text = getString(R.string.push_hour24);

		} else if (tag.equals(TAG_HOUR72)) {
			text = getString(R.string.push_hour72);

		} else if (tag.equals(TAG_HOUR120)) {
			text = getString(R.string.push_hour120);
		}

		Log.w("PushService", "notification " + tag + "    extraDiamonds "
				+ extraDiamonds);

		long when = System.currentTimeMillis();
		// 设置通知出现的时间

		MyGdxGame.setExtraDiamonds(extraDiamonds);
		MyGdxGame.onEvent("send");

		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TAG, tag);
		bundle.putInt(EXTRA_DIAMOND, extraDiamonds);
		bundle.putInt(EXTRA_FLAG, 1);

		intent.putExtras(bundle);

		intent.putExtra(EXTRA_TAG, tag);
		intent.putExtra(EXTRA_DIAMOND, extraDiamonds);
		intent.putExtra(EXTRA_FLAG, 1);

		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// NEW_TASK is needed to start an activity from a service context; SINGLE_TOP with
		// CLEAR_TOP reuses an existing launcher instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the earlier pending
		// intent, so a tap delivers the latest tag and reward.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(
				getApplicationContext())
				.setContentTitle(title)
				// 设置通知显示在手机状态栏的标题
				.setContentText(text)
				// 设置通知栏显示的主要内容
				.setSmallIcon(icon)
				// 设置通知在手机屏幕上的图标(一般要透明)
				.setWhen(when)
				// 设置通知出现时间
				.setContentIntent(pendingIntent)
				// 设置点击通知后的操作
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE).build();

		// This replaces the flags set by the builder with auto-cancel alone, so tapping the
		// notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 自行设定Flags参数，参数为Notification类下的常量
		notificationMgr.notify(1000, notification);
	}

	/**
	 * Records one diamond claim for today and adds it to today's stored count; a count stored on
	 * an earlier day starts again from 0.
	 */
	public static final void saveDiamond(Context context) {
		String curTime = simpleDateFormat.format(new Date()).toString();

		// For example, a stored count of 2 for today is saved as 3; a count stored on an earlier
		// day is saved as 1.
		int count = curTime.equals(load(context, PushService.GET_DIAMOND_TIME)) ? loadInt(context, PushService.GET_DIAMOND_COUNT) : 0;// 获取次数

		count += 1;

		save(context, PushService.GET_DIAMOND_TIME, curTime);
		// 更新获取钻石时间
		save(context, PushService.GET_DIAMOND_COUNT, count);
	}

	private static final void save(final Context context, final String key,
			String value) {

		SharedPreferences appSp = getSharedPreferences(context);

		SharedPreferences.Editor editor = appSp.edit();

		editor.putString(key, value);
		// commit writes synchronously, so a load right after sees the new value.
		editor.commit();
	}

	private static final void save(final Context context, final String key,
			int value) {
		SharedPreferences appSp = getSharedPreferences(context);

		SharedPreferences.Editor editor = appSp.edit();

		editor.putInt(key, value);
		editor.commit();
	}

	private static final String load(final Context context, final String key) {

		// Returns null when the key is absent, which notification treats as having no stored date.
		return getSharedPreferences(context).getString(key, null);
	}

	private static final int loadInt(final Context context, final String key) {

		// Defaults to 0 when the key has never been written.
		return getSharedPreferences(context).getInt(key, 0);
	}

	private static final SharedPreferences getSharedPreferences(
			final Context context) {
		// Both the service and callers of saveDiamond share this single preferences file.
		return context.getSharedPreferences("PushService",
				Context.MODE_MULTI_PROCESS);
	}
}
