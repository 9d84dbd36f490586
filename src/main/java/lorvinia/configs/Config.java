package lorvinia.configs;

import lorvinia.records.UserData;

/**
 * 可升级道具. Levels run 0..6: up[level] is the value at that level, and gold[level] or
 * diamond[level] (whichever is nonzero) is the price of the next level.
 */
public class Config {

	/** 跳跃鞋持续时间(秒) */
	public static final Item JUMP = new Item("jump",
			new int[]{200, 500, 1000, 2000, 0, 0},
			new int[]{0, 0, 0, 0, 300, 500},
			new int[]{5, 6, 7, 8, 10, 12, 15});

	/** 无敌持续时间(秒) */
	public static final Item NIUBILITY = new Item("niubility",
			new int[]{300, 600, 1200, 2400, 0, 0},
			new int[]{0, 0, 0, 0, 400, 600},
			new int[]{5, 6, 7, 8, 10, 12, 15});

	/** 加速鞋持续时间(秒) */
	public static final Item SPEED = new Item("speed",
			new int[]{200, 500, 1000, 2000, 0, 0},
			new int[]{0, 0, 0, 0, 300, 500},
			new int[]{5, 6, 7, 8, 10, 12, 15});

	/** 吸金持续时间(秒) */
	public static final Item MAGNET = new Item("magnet",
			new int[]{300, 600, 1200, 2400, 0, 0},
			new int[]{0, 0, 0, 0, 400, 600},
			new int[]{8, 9, 10, 12, 14, 16, 20});

	/** 时钟增加的游戏时间(秒) */
	public static final Item TIME = new Item("time",
			new int[]{200, 500, 1000, 2000, 0, 0},
			new int[]{0, 0, 0, 0, 300, 500},
			new int[]{10, 15, 20, 25, 30, 40, 50});

	/** 子弹数量(初始与上限) */
	public static final Item BULLET = new Item("bullet",
			new int[]{300, 600, 1200, 2400, 0, 0},
			new int[]{0, 0, 0, 0, 400, 600},
			new int[]{3, 4, 5, 6, 7, 8, 10});

	/** 初始生命 */
	public static final Item LIFE = new Item("life",
			new int[]{500, 1000, 2000, 0, 0, 0},
			new int[]{0, 0, 0, 300, 500, 800},
			new int[]{3, 4, 5, 6, 7, 8, 9});

	/** Display order of the item shop. */
	public static final Item[] items = {JUMP, NIUBILITY, SPEED, MAGNET, TIME, BULLET, LIFE};

	public static class Item {
		public String name;
		public int[] gold;
		public int[] diamond;
		public int[] up;

		public Item(String name, int[] gold, int[] diamond, int[] up) {
			this.name = name;
			this.gold = gold;
			this.diamond = diamond;
			this.up = up;
		}

		/**
		 * The value at the player's saved level.
		 */
		public int getVal() {
			return up[UserData.getItemLevel(this)];
		}
	}
}
