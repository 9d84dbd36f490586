/*
 * Allows at most three video plays per yy/MM/dd day, at least 30 minutes (1800000 ms) apart within
 * that day. canPlay resets the count when the day changes, and playOnce records a play only when
 * canPlay allows it.
 */
package lorvinia.records;

import java.text.SimpleDateFormat;
import java.util.Date;

import psd.utils.Storage;

public class VideoPlay {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yy/MM/dd");
	public static String lastDay;
	public static long lastPlay;
	public static int count;

	public static final boolean canPlay() {
		boolean can = true;
		String day = DATE_FORMAT.format(new Date());
		if (lastDay != null && lastDay.equals(day)) {
			if (System.currentTimeMillis() - lastPlay < 1800000) {
				can = false;
			} else if (count >= 3) {
				can = false;
			}
		} else {
			// On a new day this also resets the count and saves, even though canPlay is only a
			// query.
			lastDay = day;
			count = 0;
			save();
		}
		return can;
	}

	public static final void playOnce() {
		if (canPlay()) {
			count += 1;
			lastPlay = System.currentTimeMillis();
			save();
		}
	}

	public static final void load() {
		Storage.load(VideoPlay.class);
	}

	public static final void save() {
		Storage.save(new VideoPlay());
	}
}
