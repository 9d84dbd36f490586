/*
 * Holds the player's saved profile in static fields: currency, guide flag, current and furthest
 * level, stars per level, upgrade level per item, and which levels have played their cloud. Level
 * ids look like chapter_number, e.g. 1_1, and a star value of -1 means the level has no record.
 * load restores VideoPlay and this data, then gives any missing configured item level 0 and opens
 * 1_1 on first run. Each setter saves the whole profile at once.
 */
package lorvinia.records;

import com.elrotix.util.json.JsonAn;

import java.util.HashMap;

import psd.utils.Storage;

import lorvinia.configs.Config;
import lorvinia.utils.SoundUtil;

public class UserData {
	@JsonAn(showDefault = true)
	private static int diamond;
	@JsonAn(showDefault = true)
	private static int gold;
	@JsonAn(showDefault = true)
	public static boolean showGuide;
	@JsonAn(showDefault = true)
	public static String maxLevel;
	@JsonAn(showDefault = true)
	public static String currentLevel;
	public static HashMap<String, Integer> itemLevels = new HashMap<String, Integer>();
	public static HashMap<String, Integer> levels = new HashMap<String, Integer>();
	/**
	 * isPlayedCloud checks only whether the key is present.
	 */
	public static HashMap<String, Boolean> cloulds = new HashMap<String, Boolean>();

	public static final boolean isPlayedCloud(String levelId) {
		return cloulds.containsKey(levelId);
	}

	public static final void playCloud(String levelId) {
		cloulds.put(levelId, true);
		save();
	}

	private static final void updateItemMap() {
		for (Config.Item item : Config.items) {
			if (!itemLevels.containsKey(item.name)) {
				itemLevels.put(item.name, 0);
			}
		}
	}

	public static final void testLevel() {
		// Every known level, including those at -1, is set to 0 stars.
		for (String levelId : levels.keySet()) {
			levels.put(levelId, 0);
		}
		save();
	}

	private static final void updateLevels() {
		String first = "1_1";
		// This runs on every load but acts only when 1_1 has no record, and it makes that level
		// current.
		if (getStar(first) == -1) {
			setStar(first, 0);
			setCurrentLevel(first);
		}
	}

	/**
	 * 检测一遍关卡信息,用于新插入的关卡
	 */
	public static final void updateLevel(String levelId) {
		if (!levels.containsKey(levelId)) {
			levels.put(levelId, -1);
		}
	}

	public static void setCurrentLevel(String currentLevel) {
		UserData.currentLevel = currentLevel;
		// This only fills an unset maxLevel; raising it is done in setStar.
		if (maxLevel == null) {
			maxLevel = currentLevel;
		}
		save();
	}

	public static final void gold(int offset) {
		if (offset > 0) {
			SoundUtil.playSound("sounds/getDiamond");
		}
		gold += offset;
		save();
	}

	public static final void diamond(int offset) {
		if (offset > 0) {
			SoundUtil.playSound("sounds/getDiamond");
		}
		diamond += offset;
		save();
	}

	public static final void setStar(String levelId, int star) {
		// Ids are compared as numbers, so 1_10 (1010) beats 1_9 (1009), which a string comparison
		// would not.
		if (maxLevel == null || getLevelId(levelId) > getLevelId(maxLevel)) {
			maxLevel = levelId;
		}
		levels.put(levelId, star);
		save();
	}

	public static final int getStar(String levelId) {
		return levels.containsKey(levelId) ? levels.get(levelId) : -1;
	}

	public static final int getItemLevel(Config.Item item) {
		// The value is unboxed, so a name absent from itemLevels throws NullPointerException;
		// load's updateItemMap first gives every configured item 0.
		return itemLevels.get(item.name);
	}

	public static final int getItemLevel(String name) {
		return itemLevels.get(name);
	}

	public static final void upgradeLevel(Config.Item item) {
		itemLevels.put(item.name, getItemLevel(item) + 1);
		save();
	}

	public static final void loadWithoutDefaults() {
		Storage.load(UserData.class);
	}

	public static final void load() {
		// VideoPlay is loaded here too, so one call restores both.
		VideoPlay.load();

		Storage.load(UserData.class);
		updateItemMap();
		updateLevels();
	}

	public static final void save() {
		Storage.save(new UserData());
	}

	private static final int getLevelId(String id) {
		int levelNumber = 0;
		try {
			String[] sp = id.split("_");
			int high = Integer.parseInt(sp[0]);
			int low = Integer.parseInt(sp[1]);
			// For example, 2_15 gives 2015; any part that fails to parse leaves 0.
			levelNumber = high * 1000 + low;
		} catch (Exception e) {
		}
		return levelNumber;
	}

	public static int getDiamond() {
		return diamond;
	}

	public static int getGold() {
		return gold;
	}

	private static final Integer getChapter(String levelId) {
		if (levelId != null) {
			try {
				String s = levelId.split("_")[0];
				return Integer.parseInt(s);
			} catch (Exception e) {
			}
		}
		// Returns -1 for a null or unparsable id.
		return -1;
	}

	public static Integer getMaxChapter() {
		return getChapter(maxLevel);
	}

	public static Integer getCurrentChapter() {
		return getChapter(currentLevel);
	}

	public static String getMaxLevel() {
		return maxLevel;
	}

	public static String getCurrentLevel() {
		return currentLevel;
	}

	public static boolean isShowGuide() {
		return showGuide;
	}

	public static void setShowGuide(boolean showGuide) {
		UserData.showGuide = showGuide;
		UserData.save();
	}

}
