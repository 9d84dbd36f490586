/*
 * Holds the game's tuning values as static fields: camera offsets, diamond counts, role movement
 * and jump values, effect timings, item id tables and per-boss settings. Fields without final,
 * such as CAMERA_BOSS and the role speeds, can be reassigned at run time, and every reader sees
 * the change. Item tables hold ids as strings, and repeats weight a uniform pick: in the chest
 * table, 19 fills 13 of the 16 slots.
 */
package lorvinia.configs;

public class GameConfig {

	/**
	 * Mutable, unlike the camera constants below, so any code may switch it.
	 */
	public static boolean CAMERA_BOSS = false;
	public static final float CAMERA_DIFF_X = 1f;//左右两边多余地图部分的偏差值.
	public static final float CAMERA_DIFF_Y = 0.04f;//上下方多余地图部分的偏差值.
	public static final float CAMERA_DIFF_Y2 = 1f;//上下方多余地图部分的偏差值.
	/**
	 * The unary plus has no effect, so the offsets are 150 and 60.
	 */
	public static final int CAMERA_OFFSET_X = + 150;
	public static final int CAMERA_OFFSET_Y = + 60;

	public static final float GAMERA_move = 100;
	
	public static final int Win_DIAMOND = 1;

	public static final int Failure_DIAMOND = 1;

	public static final int RESURRECTION_DIAMOND = 5;
	
	public static final int FareeRESURRECTION_DIAMOND = 2;
	
	public static final int  Faree_Rate = 10;
	public static final int  Faree_DIAMOND = 1;
	
	/** 角色的移动速度*/
	public static float ROLE_SPEED=4;

	/** 角色的变大的移动速度*/
	public static float ROLE_SPEED_GROW_UP = 5;

	/** 角色的跳跃力度*/
	public static float JUMP_IMPULSE = 10.5f;

	/** 角色的重力*/
	public static float Role_gravity  = 0.65f;

	/** 角色如果吃到了怪物，他的跳跃力*/
	public static float KILL_MONSTER_JUMP_IMPULSE = 7.5f;

	/**子弹变化皮肤*/
	public static String BULLET_SKIN = "object/ob19.png";

	/**主角手的大小*/
	public static final int xingxingX = -45;
	public static final int xingxingY = -30;

	/**球在手心的位置*/
	public static final int yx= 60;

	/**子弹速度*/
	public static float BULLET_SPEED = 7;
	/** 角色在旁边移动 */
	public static float ROLE_SKIN_SCALE = 0.5f;
	
	/** 角色在掉落草管动画后的跳跃 */
	public static float ROLE_JUMP_EFFECT = 0.2f;
	
	/**角色发射子弹后的拘留时间*/
	 public static float ROLE_BULLET_EFFECT = 0.4f;
	
	
	 /**角色改变动画时间*/
	 public static float  ROLE_FRAME =0.5f;
	 
	 /**角色跳跃换帧速度*/
	 public static float ROLE_JUMP1 = 0.8f;
	 
	 /**角色跳跃换帧速度2*/
	 public static float Role_JUMP2 = 0.5f;
	 
	 /**角色移动的残影帧数*/
	 public static int ROLE_SHADOW_COUNT = 4;
	 
	 /**角色移动残影间隔播放帧*/
	 public static float ROLE_SHADOW_DELAY = 0.01f;
	 
	 public  static float SAND_DRIFT_X  = 0.3f;
	 
	 public  static float SAND_DRIFT_Y  = 0.4f;
	 
	/** 怪被打死的时候 跳起的高度百分比 */
	public static final float MONSTER_KILL_HEIGHT_PERCENT = 0.3f;
	/** 角色无敌状态闪烁时间 */
	public static final float ROLE_blink_time = 1.5f;
	/** 金币飞上头顶距离 X，Y */
	public static final float ROLE_BRICK_TOP_OFFSET_X = 60;
	public static final float ROLE_BRICK_TOP_OFFSET_Y = 30;
	/** 角色吃到道具时间 */
	public static final float ITEM_EAT_TIME = 0.3f;
	/** 顶砖块之后，怪物免疫时间 */
	public static final float MONSTER_protecting_duration = 0.3f;
	/** 角色跳动砖块时候是否接触碰撞 */
	public static final boolean ROLE_JUMP_BRICK_LOCK = true;
	/** 法师召唤items X, Y */
	public static final float MONSTER_SUMMON_ITEM_X = 0.5f;
	public static final float MONSTER_SUMMON_ITEM_y = 1;

	/** 宝箱物品随机值, 19 金币， 22 巨人， 23 子弹， 25 蘑菇， 27 增加生命， 28， 57 角色回满血  */
	public static final String[] CHEST_RANDOM_ITEMS = new String[]{"19", "19", "19", "19", "19", "19", "19", "19", "19", "19", "25", "19", "19", "28", "19", "57"};
	/**
	 * Six distinct ids with one entry each, so no id is weighted above another.
	 */
	public static final String[] Tist_RANDOM_ITEMS = new String[]{"19", "23", "25", "27"  ,  "28" ,   "57"};
	
	/**
	 * Holds only constants, which are read as GameConfig.MonsterDeath.delay and so on.
	 */
	public static final class MonsterDeath{
		public static final float delay = 1.5f;
		public static final float rotation = 420f;
		public static final float velocityY =5f;
	}
	
	
	/**
	 * Twelve entries: 19 appears ten times and 23 and 25 once each, so a uniform pick gives 19
	 * five times in six.
	 */
	public static final String[] BOSS_RANDOM_ITEMS = new String[]{"19", "19", "19", "23", "19","19", "19", "25", "19", "19", "19", "19"};
	
	/** 地图 */
	public static final String[] CHAPTER = new String[]{"chapter1", "chapter2", "chapter3", "chapter4"};

	/**
	 * Interface fields are implicitly public static final, so these identifiers are constants read
	 * as GameConfig.Boss3 members. Each maximum is paired with a minimum below it.
	 */
	public static interface Boss3{
		int 最大召唤怪物数量 = 5;
		int 最大子弹数量 = 3;
		float 最大攻击间隔 = 5;
		float 普通攻击移动速度 = 1.5f;

		int 最小召唤怪物数量 = 3;
		int 最小子弹数量 = 1;
		float 最小攻击间隔 = 3;
		float 狂暴移动移动速度 = 2;
	}

	public static interface Boss4{
		float 移动速度 = 5;
		float 重力拉伸 = 0.5f;
		float 跳跃高度 = 6.5f;

		/**
		 * The maximum and minimum bullet counts are both 18, so any count taken between them is
		 * 18.
		 */
		int 最大子弹数量 = 18;
		float 最大攻击间隔 = 10;
		int 最小子弹数量 = 18;
		float 最小攻击间隔 = 5;
		float 棺材速度 = 10;
	}

}
