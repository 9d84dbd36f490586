/*
 * A spinning projectile whose Box2D body carries it sideways at a set speed with no gravity, while
 * the actor copies the body's position each frame. doHit stores the first contact point in pixels,
 * and getHitEffect later turns that point into a sound and an impact animation, then clears it.
 * doDisappear puts the bullet into a bouncing, fading fall that ends in removal, and isActive
 * reports whether that fall has begun.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.utils.Align;

import lorvinia.configs.GameConfig;
import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.box2d.Box2dWorld;

public class BulletWidget extends TileWidget implements MovableWidget {
	/**
	 * First contact point in pixels, set once by doHit and cleared by getHitEffect after the
	 * effect is built; null means no effect is waiting.
	 */
	private Vector2 hitPoint;
	
	/**
	 * Set by doDisappear; isActive returns its negation.
	 */
	private boolean doDisappear;
	/**
	 * Latches true on the first doHit, so later contacts never overwrite or re-create the hit
	 * point.
	 */
	private boolean doHit;
	/**
	 * Horizontal velocity given to the body when the collision is built; its sign sets the flight
	 * direction.
	 */
	private float speed;
	/**
	 * Name passed to MapUtil.translate under the object group to look up the impact animation.
	 */
	private String effect = "eff4";
	private String path;

	public BulletWidget(String path, float speed) {
		// No tile is passed, so the overrides below build the skin from path and the collision
		// from the texture size.
		super((TiledMapTile)null);
		this.speed = speed;
		this.path = path;
		
		// A -360 degree turn every 0.5 seconds, repeated forever, spins the sprite at 720 degrees
		// per second in the negative direction for its whole life.
		RotateByAction rotate = new RotateByAction();
		rotate.setAmount(-360);
		rotate.setDuration(0.5f);
		addAction(Actions.forever(rotate));
	}
	
	/**
	 * 初始化皮肤，子类有特殊的处理方式时，需要(override)重写
	 */
	@Override
	protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile tile, MapData mapInfo) {
		skin = new TextureTileSkin(path).setDrawAlpha(true);
		// The actor must take the texture's size here, because onInitCollision builds the
		// collision box from getWidth and getHeight.
		setSize(skin.getWidth(), skin.getHeight());
	}
	
	/**
	 * 初始化碰撞区域，子类有特殊的处理方式时，需要(override)重写
	 */
	@Override
	protected void onInitCollision(TileAttrMap attrMap, TiledMapTile tile, MapData mapInfo) {
		collision = new Collision(getWidth(), getHeight());
		body = onCreateBody(collision);
		
		// User data links the body back to this widget, so code that holds only the body can reach
		// the bullet.
		body.setUserData(this);
		// Only the x component is set, so with a gravity scale of 0 the path stays horizontal; for
		// example, speed -6 moves it left at 6 units per second.
		body.setLinearVelocity(speed, 0);
		
		Filter data = onCreateBodyFilterData();
		if (data != null) {
			// The filter goes on every fixture, so the whole body shares one collision category.
			for (Fixture obj : body.getFixtureList()) {
				obj.setFilterData(data);
			}
		}
	}

	/**
	 * @return 子弹的碰撞类型
	 */
	@Override
	protected Filter onCreateBodyFilterData() {
		Filter data = new Filter();
		// A negative group index means two bullets never collide with each other, whatever their
		// category and mask bits.
		data.groupIndex = -1;
		data.categoryBits = 4;
		// Category 4 marks bullets, and mask 8 lets them collide only with fixtures whose category
		// includes bit 8.
		data.maskBits = 8;
		return data;
	}
	
	/**
	 * 创建碰撞体
	 * @param collision 碰撞区域对象
	 */
	@Override
	protected Body onCreateBody(Collision collision) {
		Body body = null;
		// The body is dynamic with density 1 so its velocity moves it; the gravity scale of 0
		// below keeps it from falling until doDisappear changes the scale.
		if (collision.getPolygon() != null) {
			/* 多边形碰撞体 */
			body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 0);
		}
		//定义引力系数为0
		body.setGravityScale(0);
		return body;
	}
	
	@Override
	public void act(float delta) {
		// The body owns the movement; the actor only mirrors its position in pixels, before
		// running its actions.
		if (body != null) {
			Vector2 position = Box2dWorld.metre2pix(body);
			setPosition(position.x, position.y);
		}
		super.act(delta);
	}
	
	@Override
	public boolean doAction(Rectangle viewInPixel) {
		// Always true with no extra work, since the physics body does the moving.
		return true;
	}

	public final void doDisappear() {
		// Without a body the call does nothing, and isActive stays true.
		if (body != null) {
			/* 子弹进入消失状态 */
			doDisappear = true;
			
			// Flips to a fixed size of 100 against the flight direction; for example, 5 becomes
			// -100, while -5 or 0 becomes 100.
			speed = speed > 0 ? -100.0f : 100.0f;
			// The new velocity reverses and quarters the current x and adds an upward 3, then half
			// gravity pulls it down; for example, x velocity 8 gives (-2, 3).
			Vector2 vec = body.getLinearVelocity();
			/* 反向弹开并缓慢下落 */
			body.setLinearVelocity(-vec.x / 4, 3.0f);
			body.setGravityScale(0.5f);
			
			// The one-second fade and the one-second delay run side by side, so the bullet is
			// fully transparent when it is marked for removal.
			addAction(Actions.alpha(0, 1.0f));
			/* 停留1秒，然后移除 */
			addAction(Actions.delay(1, new Action() {
				@Override
				public boolean act(float delta) {
					// Returning true ends the inner action after one run, so removal is requested
					// once.
					shouldRemove(true);
					return true;
				}
			}));
		}
	}

	public final void doHit(Contact contact) {
		// Both hitPoint must be null and doHit must be false; since doHit never resets, a bullet
		// records at most one hit point.
		if (hitPoint == null) {
			if (!doHit) {
				doHit = true;
				// Only the first manifold point is used, and it is copied into a new vector before
				// the conversion from metres to pixels.
				Vector2 temp = contact.getWorldManifold().getPoints()[0];
				hitPoint = new Vector2(temp);
				/* 使用碰撞点 */
				Box2dWorld.metre2pix(hitPoint);
			}
		}
	}

	public final PsdAnimateWidget getHitEffect() {
		PsdAnimateWidget effectWidget = null;
		// With no pending hit point it returns null and plays nothing, so it can be polled
		// repeatedly without repeating the sound.
		if (hitPoint != null) {
			/* 播放子弹碰壁的声音 */
			SoundUtil.playSound("sounds/bullethit");
			PsdAnimation animation = MapUtil.translate("object", effect);
			// Frame duration is the total effect time divided by the frame count, so the whole
			// animation lasts GameConfig.ROLE_BULLET_EFFECT; with 8 frames, each gets one eighth
			// of it.
			animation.animation.setFrameDuration(GameConfig.ROLE_BULLET_EFFECT / animation.length);
			effectWidget = new PsdAnimateWidget(animation);
			// The effect is centred on the contact point rather than anchored at its corner.
			effectWidget.setPosition(hitPoint.x, hitPoint.y, Align.center);
			// Clearing the point makes the effect play once: the next call returns null.
			hitPoint = null;
		}
		return effectWidget;
	}

	/**
	 * 发生碰撞
	 * @param current 当前活动的对象
	 * @param target 碰撞的对象
	 * @param isCollision 是否发生碰撞
	 */
	@Override
	public void updateCollision(MovableWidget current, TileWidget target, Direction direction, boolean isCollision) {
		// The removal flag follows isCollision directly, so any reported collision marks the
		// bullet for removal.
		shouldRemove(isCollision);
	}
	
	public final boolean isActive() {
		return !doDisappear;
	}
	
	@Override
	public float getForceX(float delta) {
		// Zero forces here, because motion comes only from the body's velocity.
		return 0;
	}

	@Override
	public float getForceY(float delta) {
		return 0;
	}

	@Override
	public boolean isMoving() {
		return false;
	}
	
	/**
	 * Drift sand and routing have no effect on bullets.
	 */
	@Override
	public void setInDriftSand(SandDriftWidget widget, boolean isIn) {
	}

	@Override
	public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
	}
	
	@Override
	public boolean isThrough(MovableWidget current, Direction direction) {
		if (current instanceof ItemWidget || current instanceof LadderWidget) {
			/* 子弹穿过梯子及道具 */
			return true;
		}
		// Movers other than items and ladders fall back to the base rule.
		return super.isThrough(current, direction);
	}
}
