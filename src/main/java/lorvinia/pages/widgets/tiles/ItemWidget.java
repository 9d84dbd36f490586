/*
 * Map tile that acts as a pickup: the "item" attributes select at most one kind (grow, gift box,
 * treasure chest, gold, diamond, chest, bullets, speed, time, shield, life, jump, magnet or fall)
 * and fill the matching flag and amount fields, taking some durations from Config. Its Box2d body
 * is dynamic with zero gravity and fixed rotation, and it collides only with the floor category.
 * Each frame act copies the body position into the actor. openChest swaps to the open animation,
 * starts blinking and stores a listener that act runs once the vertical speed settles. moveTo
 * hands steering to a point leader aimed at another tile.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvinia.configs.Config;
import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Box2dPointLeader;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.AnimateArrayTileSkin;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.PsdAnimationArray;
import lorvinia.utils.box2d.Box2dWorld;

public class ItemWidget extends AnimationTileWidget implements MovableWidget {
	public boolean itemChest,
			randomItem, chest, chestOpen;// 是否是装有一个道具的箱子
	public int items;// 道具的数量
	public boolean isBullet;// 是否是子弹
	public int bullet;// 子弹数量
	public boolean eatable = true;
	// 是否是盾牌，无敌
	public boolean isShield;
	public float invincible, jumping, magnet, magnetRadius;
	// 是否是生命
	public boolean isLife;
	// 生命数量
	public int life;
	// 是否是时间秒递增，
	public boolean isTime;
	public float time;
	// 是否是加速度
	public boolean isSpeed;
	public float speed, speedDuration;
	public float jumpingDuration;
	public boolean isJump, isDiamond,
			// 是否是磁极
			isMagnet;
	// 是否是金币
	public boolean isGold, active = true, fall;
	// 金币数量
	public int gold, diamond;
	// 变大
	public boolean growUp;
	public float growUpScale, growUpDuration;
	
	
	PsdAnimation chestOpenAnimation;
	PsdAnimation chestCloseAnimation;

	public ItemWidget(TiledMapTile tile) {
		super(tile);
	}

	protected String id;
	
	@Override
	protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		// Branches are tested in order, so a tile with several item keys takes only the first
		// match; with no match no flag is set and only id is read.
		TileAttr item = tileAttrMap.getAttr("item");
		
		if (item.has("变大")) {
			growUp = true;
			growUpScale = item.get("变大.拉伸比例", Float.class, 1.25f);
			growUpDuration = item.get("变大.持续时间", Float.class, 10f);
		} else if (item.has("礼品箱")) {
			// Counts come from a "min~max" string, and MathUtils.random is inclusive, so "1~3"
			// gives 1, 2 or 3; a missing or tilde-less string gives {0,0}, so zero items.
			int[] ints = split(item.get("礼品箱.道具", String.class));
			items = MathUtils.random(ints[0], ints[1]);
			chest = true;
		} else if (item.has("宝箱")) {
			int[] ints = split(item.get("宝箱.金币", String.class));
			gold = MathUtils.random(ints[0], ints[1]);

			ints = split(item.get("宝箱.钻石", String.class));
			this.diamond = MathUtils.random(ints[0], ints[1]);
			// Only diamonds are clamped: with "-2~1" the picks -2, -1 and 0 all become zero, three
			// of four outcomes.
			if (this.diamond < 0) {
				this.diamond = 0;
			}
			chest = true;
		} else if (item.has("gold")) {
			isGold = true;
			gold = item.get("gold.val", Integer.class, 1);
		} else if (item.has("钻石")) {
			isDiamond = true;
			diamond = item.get("钻石.val", Integer.class, 1);
		} else if (item.has("chest")) {
			chest = true;
			int min = item.get("chest.min", Integer.class, 5);
			int max = item.get("chest.max", Integer.class, 10);
			gold = MathUtils.random(min, max);
		} else if (item.has("bullet")) {
			isBullet = true;
			bullet = item.get("bullet.val", Integer.class, 1);
		} else if (item.has("speed")) {
			isSpeed = true;
			speed = item.get("speed.val", Float.class, 50f);
			speedDuration = Config.SPEED.getVal();
		} else if (item.has("time")) {// 秒，增加游戏剩余时间
			isTime = true;
			time = Config.TIME.getVal();
		} else if (item.has("invincible")) {// 无敌
			isShield = true;
			invincible = Config.NIUBILITY.getVal();
		} else if (item.has("life")) {// 生命值，
			life = item.get("life.val", Integer.class, 1);
			isLife = true;
		} else if (item.has("jumping")) {// 跳跃，瞬间跳高
			isJump = true;
			jumping = item.get("jumping.val", Float.class, 100f);
			jumpingDuration = Config.JUMP.getVal();
		} else if (item.has("magnet")) {// 磁极，吸引宝石
			isMagnet = true;
			magnetRadius = item.get("magnet.radius", Float.class, 200f);
			magnet = Config.MAGNET.getVal();
		} else if (item.has("fall")) {
			fall = true;
		}

		this.id = tileAttrMap.get("id", String.class);
	}

	@Override
	protected void onInitCollision(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapData) {
		super.onInitCollision(tileAttrMap, mapTile, mapData);
		// 默认碰撞为自身大小
		if (collision == null) {
			// Fallback box is the actor's width and height minus 2 each, e.g. 32x32 gives 30x30.
			collision = new Collision(getWidth() - 2, getHeight() - 2);
		}
	}

	@Override
	protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		// isChest reads the flag set in onInitAttrMap, so that must run first; the chest starts on
		// the close animation, the open one plays once over fs.t seconds, and fs.ox/fs.oy shift
		// every frame offset of both so they line up.
		if (isChest()) {
			TileAttr skinAttr = tileAttrMap.getAttr("skin");
			String path = skinAttr.get("fs.path", String.class);
			PsdAnimationArray array = MapUtil.translateArray("skins", path);
			this.chestOpenAnimation = array.get("open");
			this.chestCloseAnimation = array.get("close");
			// Forwards the finished-animation callback to the widget's own handler.
			this.skin = new AnimateTileSkin(chestCloseAnimation) {
				@Override
				protected void onAnimationFinished(PsdAnimation drawing) {
					ItemWidget.this.onAnimationFinished(drawing);
				}
			}.setOriginCenter(true);
			this.chestOpenAnimation.loop = 1;
			this.chestOpenAnimation.setDuration(skinAttr.get("fs.t", Float.class));
			float ox = skinAttr.get("fs.ox", Float.class, 0f);
			float oy = skinAttr.get("fs.oy", Float.class, 0f);
			
			for (Vector2 v2 : this.chestCloseAnimation.offsets) {
				v2.set(v2.x + ox, v2.y + oy);
			}
			for (Vector2 v2 : this.chestOpenAnimation.offsets) {
				v2.set(v2.x + ox, v2.y + oy);
			}
		} else if (tileAttrMap == null || tileAttrMap.getAttr("skin") == null) {
			super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
		} else {
			TileAttr skinAttr = tileAttrMap.getAttr("skin");
			PsdAnimationArray psdAnimationArray = MapUtil.translateArray("skins",
					skinAttr.get("fs.path", String.class));
			psdAnimationArray.setPlayMode(Animation.PlayMode.LOOP);
			psdAnimationArray.setDuration(skinAttr.get("fs.t", Float.class, 1f));
			this.skin = new AnimateArrayTileSkin(psdAnimationArray);
		}
	}

	@Override
	protected Body onCreateBody(Collision collision) {
		Body body = null;
		// Shrinks the rectangle in place by one pixel per side, e.g. (0,0,30,30) becomes
		// (1,1,28,28).
		if (collision.getRect() != null) {
			Rectangle rect = collision.getRect();
			rect.x += 1;
			rect.y += 1;
			rect.width -= 2;
			rect.height -= 2;
			body = Box2dWorld.createPolygonBody(rect, BodyDef.BodyType.DynamicBody, 1, 10);
		} else if (collision.getPolygon() != null) {
			body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 10);
		}

		// Zero gravity keeps the item floating until setDroping or openChest raise the gravity
		// scale.
		body.setGravityScale(0);
		body.setFixedRotation(true);

		return body;
	}

	@Override
	protected Filter onCreateBodyFilterData() {
		Filter filter = new Filter();
		filter.groupIndex = 0;
		// Category 0x0020 with mask 0x0004 pairs with LadderWidget, whose category is 0x0004 and
		// whose mask includes 0x0020, so items and platforms collide both ways.
		filter.categoryBits = 0x0020;// 自定义碰撞种类，这里表示道具
		filter.maskBits = 0x0004;// 能产生碰撞的种类，这里表示地板
		return filter;
	}

	private boolean firstDrop;
	@Override
	public void act(float delta) {
		if (body != null) {
			Vector2 pos = Box2dWorld.metre2pix(body);
			setPosition(pos.x, pos.y);

			Vector2 v2 = body.getLinearVelocity();
			if (chestOpen && moveToListener != null) {
				// After openChest with items > 0 the body rises at 2 with gravity 0.1, slowing
				// until |vy| < 0.5; the listener then runs once and is cleared, and vertical
				// motion and gravity are stopped.
				if (Math.abs(v2.y) < 0.5f) {
					body.setLinearVelocity(v2.x, 0);
					body.setGravityScale(0f);
					moveToListener.run();
					moveToListener = null;
				}
			} else {
				// The point leader steers only while the item is eatable; otherwise, inside drift
				// sand, a falling body gets its vertical speed replaced by driftForce.
				if (eatable && pointLeader != null) {
					pointLeader.act(delta);
				} else if (inDriftSand && v2.y < 0) {
					// driftForce is only ever set to 0 here, so a downward velocity is cancelled
					// and the item stops sinking.
					v2.y = driftForce;
					body.setLinearVelocity(v2);
				}
			}
		}

		super.act(delta);
	}

	@Override
	public float getForceX(float delta) {
		return 0;
	}

	@Override
	public float getForceY(float delta) {
		return 0;
	}

	@Override
	public boolean isMoving() {
		return pointLeader != null;
	}

	@Override
	public boolean isThrough(MovableWidget moveableWidget, Direction dir) {
		return true;
	}

	@Override
	public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
	}

	@Override
	public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction direction, boolean isCollision) {
		if (direction == Direction.bottom) {
			// firstDrop starts false, so for items whose fall is false the sound plays on the
			// first bottom contact; after that firstDrop differs from fall and later contacts stay
			// silent.
			if (firstDrop == fall) {
				firstDrop = true;
				SoundUtil.playSound("sounds/goldDrop");
			}
		}
	}
	
	/**
	 * Only turns gravity on; passing false leaves the current scale.
	 */
	public void setDroping(boolean isDroping) {
		if (isDroping) {
			body.setGravityScale(0.45f);
		}
	}

	/**
	 * The listener is held until act sees the vertical speed settle.
	 */
	public void openChest(Runnable listener) {
		chestOpen = true;
		moveToListener = listener;
		
		if (items > 0) {
			body.setLinearVelocity(0, 2);
			body.setGravityScale(0.1f);
		}
		
		if (chestOpenAnimation != null) {
			getAnimateTileSkin().setDrawing(chestOpenAnimation);
		}
		
		// Alpha alternates 0.3 and 1 every 0.25 s, a 0.5 s blink cycle repeated forever.
		Action[] colorActions = {Actions.color(new Color(1,1,1,0.3f), 0.25f), Actions.color(new Color(1,1,1,1f), 0.25f)};
		addAction(Actions.forever(Actions.sequence(colorActions)));
	}
	
	private Box2dPointLeader pointLeader;
	public final void moveTo(TileWidget tileWidget) {
		 // From now on isMoving is true; act drives the leader each frame while the item is
		 // eatable.
		 pointLeader = new Box2dPointLeader(tileWidget.getBody(), body, 10);
	}
	
	public void setLinearVelocity(float vx, float vy) {
		body.setLinearVelocity(vx, vy);
	}
	
	public void setLinearVelocityY(float vy) {
		Vector2 v2 = body.getLinearVelocity();
		body.setLinearVelocity(v2.x, vy);
	}
	public void setGravityScale(float scale) {
		body.setGravityScale(scale);
	}
	
	private Rectangle moveTo;
	private Runnable moveToListener;
	public final Rectangle getMoveTo() {
		return moveTo;
	}
	public boolean isChestOpen() {
        return chestOpen;
    }
	public boolean isRandomItem() {
		return randomItem;
	}
	public boolean isChest() {
		return chest;
	}
	
	public boolean isEatable() {
		return eatable;
	}
	public void setEatable(boolean eatable) {
		this.eatable = eatable;
	}
	
	/**
	 * Deactivating the body removes it from the simulation; unlike the other body setters this one
	 * allows a null body.
	 */
	public void setHiding(boolean hiding) {
		if (body != null ) {
			body.setActive(!hiding);
		}
	}

	private boolean inDriftSand;
	private float driftForce;
	@Override	
	public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {
		// driftForce resets on every call; entering the sand also stops the body and removes
		// gravity so act can hold it.
		this.inDriftSand = inDriftSand;
		this.driftForce = 0;
		
		if (inDriftSand) {
			body.setLinearVelocity(0, 0);
			body.setGravityScale(0f);
		}
	}
	
	/**
	 * Returns {min, max} from "a~b"; parts after the second are ignored, and non-numeric parts
	 * throw NumberFormatException.
	 */
	private final int[] split(String str) {
		int ints[] = new int[2];
		if (str != null && str.contains("~")) {
			String sp[] = str.split("~");
			ints[0] = Integer.parseInt(sp[0]);
			ints[1] = Integer.parseInt(sp[1]);
		}
		return ints;
	}
	
	/******************激活装备，活动状态************************/
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isActive() {
		return active;
	}
}
