/*
 * Keeps daily gold and diamond counters and a running diamond click total in static fields, saving
 * through Storage after each change. updateNewDay compares today's yyyy-MM-dd date with the stored
 * day and zeroes both daily counters when they differ. Run load first; otherwise day is still null
 * and the counters reset.
 */
package lorvinia.records;

import com.elrotix.util.json.JsonAn;

import java.text.SimpleDateFormat;
import java.util.Date;

import psd.utils.Storage;

public class GameData {
	@JsonAn(showDefault = true)
	private static int diamondClick;
	private static String day;
	@JsonAn(showDefault = true)
	private static int diamondCount;
	@JsonAn(showDefault = true)
	private static int goldCount;

	/**
	 * 点击增加钻石
	 */
	public static final void diamondClick(int offset) {
		diamondClick += offset;
		save();
	}

	public static final void load() {
		Storage.load(GameData.class);
	}

	public static final void save() {
		Storage.save(new GameData());
	}

	public static int getDiamondClick() {
		return diamondClick;
	}

	public static int getGoldCount() {
		return goldCount;
	}

	public static int getDiamondCount() {
		return diamondCount;
	}

	public static void addGoldCount() {
		goldCount += 1;
		GameData.save();
	}

	public static void addDiamondCount() {
		diamondCount += 1;
		GameData.save();
	}

	public static final void updateNewDay() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");//设置日期的另一种格式
		String time = myFmt.format(new Date());
		// A day that was never set counts as a new day.
		if (day == null || !time.equals(day)) {
			day = time;
			goldCount = 0;
			diamondCount = 0;
			GameData.save();
		}
	}
}
