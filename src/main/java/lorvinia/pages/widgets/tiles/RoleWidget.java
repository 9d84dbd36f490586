/*
 * Drives the player character as a tile widget backed by a Box2D dynamic body. Control methods
 * such as moveLeft, moveRight, jump and launchBullet set body velocities and flags. Each act call
 * first runs queued actions (timers, scaling, blinking), then decides from recent contacts whether
 * the role is floating, counts down game time, rewrites the body velocity from the stored
 * horizontal speed, copies the body position back to the actor and picks an animation. Pickups
 * start TimerCounter actions whose runnables undo their effects. Growing rebuilds the body at the
 * new scale once the scale animation ends. The static role field points to the most recently
 * constructed instance.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

import lorvinia.actions.RoleBlinkAction;
import lorvinia.actions.RoleGrowUpTimerCounter;
import lorvinia.actions.RoleHurtAction;
import lorvinia.actions.RoleInvincibleTimerCounter;
import lorvinia.actions.RoleJumpingTimerCounter;
import lorvinia.actions.RoleMagnetTimerCounter;
import lorvinia.actions.RoleSpeedTimerCounter;
import lorvinia.actions.TimerCounter;
import lorvinia.configs.Config;
import lorvinia.configs.GameConfig;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.models.RoleController;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.listeners.OnRoleListener;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.Switch;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.layers._LogicLayerWidget;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.pages.widgets.tiles.skins.PsdAnimationTileSkin;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.PsdAnimationArray;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

public class RoleWidget extends TileWidget implements MovableWidget, RoleController {
	private static final String DEATH = "death";
	private static final String FALL = "fall";
	private static final String IDLE = "idle";
	private static final String JUMP1 = "jump1";
	private static final String JUMP2 = "jump2";
	private static final String RUN = "run";

	/**
	 * Set in the constructor, so a newly built role replaces the previous one here.
	 */
	public static RoleWidget role;

	/**
	 * Base vertical velocity for a jump; jump adds jumpingIncrement to it.
	 */
	private float jumping;

	/**
	 * Vertical velocity applied by the no-argument setJumpIpulse.
	 */
	private float monsterSpring;
	/**
	 * Maximum jumps before landing, compared with jumpCountUpdate; with 2, a second jump in the
	 * air is allowed and a third is refused until the counter is reset.
	 */
	private int jumpCount = 2;
	/**
	 * Last vertical velocity set through setJumpIpulse; zeroed on a head hit and set to 200 on
	 * death.
	 */
	private float jumpIpulse;
	private OnRoleListener roleListener;

	/**
	 * On while the role runs; the tag holds the horizontal velocity given to setLinearVelocityX,
	 * starting at 0f.
	 */
	private Switch horizontalSwitch = new Switch().setTag(0f);
	private Direction face = Direction.right;
	/**
	 * Objects currently touching the role, kept without duplicates by identity; act treats the
	 * role as floating once this stays empty for more than 6 calls.
	 */
	private Array<Object> contacts = new Array<Object>(10);
	/**
	 * Gravity scale read from the body right after creation, restored when leaving drift sand.
	 */
	private float gravity;

	private _LogicLayerWidget collisionLayerWidget;
	private String bullet;
	private float bulletSpeed;
	private int bulletCount = Config.BULLET.getVal();
	private int maxBulletCount = Config.BULLET.getVal();

	private int life = Config.LIFE.getVal();
	private boolean invincible;
	private int diamond;
	private int gold;
	private float gameTime;

	public float speedIncrement;
	public float jumpingIncrement;
	private boolean jumpProtecting;
	private boolean isDeath;

	/**
	 * One vector reused by getKillPoint on every call.
	 */
	private Vector2 killPoint;
	private AnimateTileSkin magnetSkin;
	/**
	 * The tag rectangle is the magnet's reach; a magnet pickup resizes it, and positionChanged
	 * keeps it centred on the collision bounds.
	 */
	private Switch magnet = new Switch().setTag(new Rectangle(0, 0, 600, 600));

	/**
	 * Seconds gathered since the last trail point was recorded in draw.
	 */
	private float moveDelay;
	/**
	 * On while a speed or jump boost lasts; the tag is the list of trail points, newest first.
	 */
	private Switch moves = new Switch().setTag(new LinkedList<Vector2>());

	private Collision moveCollision;
	/**
	 * Whether the body has been placed at the actor's position; after that the body drives the
	 * actor.
	 */
	private boolean moveBody;
	/**
	 * Jumps used since the last landing or reset.
	 */
	private int jumpCountUpdate;
	private boolean floating;
	/**
	 * Drift sand areas the role currently overlaps; while any are listed, velocity and jump rules
	 * change.
	 */
	Array<SandDriftWidget> sandDrifts = new Array<SandDriftWidget>(2);
	private float driftForce;
	/**
	 * Skin scale at init; growth targets are divided by it to get the body scale.
	 */
	private float defaultScale;
	boolean isGrowUp;
	boolean isPlayingGrowUp;
	/**
	 * Body height in metres, used by isHeadPoint.
	 */
	private float bodyHeight;
	float vx;
	float vy;

	public RoleWidget(TiledMapTile mapTile, _LogicLayerWidget collisionLayerWidget, OnRoleListener onRoleListener) {
		super(mapTile);
		this.collisionLayerWidget = collisionLayerWidget;
		this.roleListener = onRoleListener;
		role = this;
	}

	@Override
	protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		jumping = tileAttrMap.get("jumping", Float.class, GameConfig.JUMP_IMPULSE);
		monsterSpring = tileAttrMap.getAttr("player").get("monsterSpring.val", Float.class, GameConfig.KILL_MONSTER_JUMP_IMPULSE);
		bullet = tileAttrMap.getAttr("player").get("bullet.path", String.class, GameConfig.BULLET_SKIN);
		bulletSpeed = tileAttrMap.getAttr("player").get("bullet.speed", Float.class, GameConfig.BULLET_SPEED);
	}

	@Override
	protected void onInitCollision(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		super.onInitCollision(tileAttrMap, mapTile, mapInfo);
		collision.getBoundary(tempRect);
		setOrigin(tempRect.width / 2, 0);
		this.killPoint = new Vector2();
		Polygon polygon = collision.getPolygon();
		polygon.translate(collision.getOffset().x, collision.getOffset().y);
		onCreateBody(collision, -1);
		this.gravity = body.getGravityScale();
	}

	@Override
	protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		PsdAnimationArray psdAnimationArray = MapUtil.translateArray("skins", "role");
		psdAnimationArray.setDuration(GameConfig.ROLE_FRAME).setPlayMode(Animation.PlayMode.LOOP);
		psdAnimationArray.set(RoleWidget.JUMP1, GameConfig.ROLE_JUMP1, Animation.PlayMode.NORMAL);
		psdAnimationArray.set(RoleWidget.JUMP2, GameConfig.Role_JUMP2, Animation.PlayMode.NORMAL);
		PsdAnimationTileSkin psdAnimationTileSkin = new PsdAnimationTileSkin(psdAnimationArray);
		psdAnimationTileSkin.setScale(GameConfig.ROLE_SKIN_SCALE);
		this.skin = psdAnimationTileSkin;
		this.defaultScale = psdAnimationTileSkin.getScale();
		this.setScale(defaultScale);
		playIdle();
		PsdAnimation animation = MapUtil.translate("skins", "effect");
		animation.setDuration(0.5f);
		animation.animation.setPlayMode(Animation.PlayMode.LOOP);
		magnetSkin = new AnimateTileSkin(animation);
	}

	/**
	 * Builds the body from the collision polygon moved back to its offset. A positive scale
	 * enlarges it about its bottom centre, so the body grows upward from the feet; -1 leaves it
	 * unscaled.
	 */
	protected Body onCreateBody(Collision collision, float scale) {
		Polygon polygon = collision.getPolygon();
		Rectangle rectangle = polygon.getBoundingRectangle();
		polygon.setPosition(0, 0);
		polygon.translate(collision.getOffset().x, collision.getOffset().y);
		if (scale > 0) {
			polygon.setOrigin(rectangle.width / 2, 0);
			polygon.setScale(scale, scale);
		}
		body = Box2dWorld.createPolygonBody(polygon, BodyDef.BodyType.DynamicBody, 1, 0.1f);
		// Bullet mode makes Box2D use continuous collision for this fast-moving body.
		body.setBullet(true);
		body.setGravityScale(GameConfig.Role_gravity);
		body.setUserData(this);
		// The height of the polygon as scaled above.
		bodyHeight = Box2dWorld.pix2metre(polygon.getBoundingRectangle().height);
		// In Box2D, fixtures sharing a negative groupIndex never collide with each other; the 0xff
		// category and mask keep the other collisions.
		Filter filter = new Filter();
		filter.groupIndex = -1;
		filter.categoryBits = 0xff;
		filter.maskBits = 0xff;
		for (Fixture fixture : body.getFixtureList()) {
			fixture.setFilterData(filter);
		}
		return body;
	}

	@Override
	public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {
		this.driftForce = sandDrift.getDriftForce();
		if (inDriftSand) {
			body.setGravityScale(sandDrift.getGravityForce());
			Vector2 linearVelocity = body.getLinearVelocity();
			body.setLinearVelocity(linearVelocity.x, 0);
			resetJumpCount();
			sandDrifts.add(sandDrift);
		} else {
			body.setGravityScale(gravity);
			sandDrifts.removeValue(sandDrift, false);
		}
	}

	/**
	 * Moves actor and body together, converting pixels to metres for the body, and removes any
	 * velocity, so the role starts still at the new spot.
	 */
	final public void forcePosition(float x, float y) {
		this.setPosition(x, y);
		if (null != body) {
			Box2dWorld.pix2metre(tv2.set(getX(), getY()));
			body.setTransform(tv2, 0);
			body.setLinearVelocity(0, 0);
		}
	}

	@Override
	protected void positionChanged() {
		if (!moveBy && null != collision) {
			collision.setPosition((int) getX(), (int) getY());
		}
		if (null == viewBounds) {
			viewBounds = new Rectangle();
		}
		viewBounds.setPosition((int) getX(), (int) getY());
		if (!moveBody && getX() > 0 && getY() > 0) {
			if (null != body) {
				Box2dWorld.pix2metre(tv2.set(getX(), getY()));
				body.setTransform(tv2, 0);
				moveBody = true;
			}
		}

		if (magnet.isOn()) {
			Rectangle magnetRect = (Rectangle) magnet.getTag();
			collision.getBoundary(tempRect);
			magnetRect.setCenter(tempRect.x + tempRect.width / 2, tempRect.y + tempRect.height / 2);
		}
	}

	/**
	 * Compares with the key of the clip the skin is playing.
	 */
	final private boolean isPlaying(String key) {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		return key.equals(skin.getPlayKey());
	}

	/**
	 * Returns null without firing when dead, while the scale animation runs, or with no bullets
	 * left. Speed takes the sign of the facing. The bullet is placed off the collision bounds'
	 * left edge, +20 to the right or -30 to the left, and at the vertical centre minus 10, or 30
	 * when grown; with y 100 and height 80 that is 100 + 40 - 10 = 130.
	 */
	final public BulletWidget launchBullet() {
		BulletWidget bulletWidget = null;
		if (!isDeath && !isPlayingGrowUp && bulletCount > 0) {
			SoundUtil.playSound("sounds/biu");
			bulletCount--;
			getCollision().getBoundary(tempRect);
			bulletWidget = new BulletWidget(bullet, face == Direction.right ? bulletSpeed : -bulletSpeed);

			float offsetY;
			if (isGrowUp) {
				offsetY = -30;
			} else {
				offsetY = -10;
			}
			if (getFace() == Direction.right) {
				bulletWidget.setPosition(tempRect.x + 20, tempRect.y + tempRect.height / 2 + offsetY, Align.center);
			} else {
				bulletWidget.setPosition(tempRect.x - 30, tempRect.y + tempRect.height / 2 + offsetY, Align.center);
			}
			bulletWidget.initMapAttrs(null, null, null);
			collisionLayerWidget.addBullet(bulletWidget);
			roleListener.onUpdateBullet();
		}
		return bulletWidget;
	}

	/**
	 * Only a new coin counts, so a coin touched on several frames adds one gold.
	 */
	final public void pickUpItem(GoldWidget item) {
		if (item.isNew) {
			SoundUtil.playSound("sounds/getCoin02");
			item.setNew(false);
			gold++;
			roleListener.onUpdateGold();
		}
	}

	final public void pickUpItem(DiamondWidget item) {
		if (item.isNew) {
			SoundUtil.playSound("sounds/getCoin02");
			item.setNew(false);
			diamond++;
			roleListener.onUpdateDiamond();
		}
	}

	/**
	 * Deactivates the item, then applies only the first effect that matches, in the order tested
	 * below.
	 */
	final public void pickUpItem(ItemWidget item) {
		item.setActive(false);
		if (item.growUp) {
			SoundUtil.playSound("sounds/getGravity");
			growUp(true, item.growUpScale);
			// When the timer ends the role shrinks back to defaultScale.
			this.timerCounter(RoleGrowUpTimerCounter.class, item.growUpDuration, new Runnable() {
				@Override
				public void run() {
					growUp(false, defaultScale);
				}
			});
		} else if (item.chest) {
			SoundUtil.playSound("sounds/getTreasureChest");
		} else if (item.gold > 0) {
			SoundUtil.playSound("sounds/getCoin02");
			gold += item.gold;
			roleListener.onUpdateGold();
		} else if (item.diamond > 0) {
			SoundUtil.playSound("sounds/getDiamond");
			diamond += item.diamond;
			roleListener.onUpdateDiamond();
		} else if (item.bullet > 0) {
			SoundUtil.playSound("sounds/getBullet");
			// Adds only while the count is below maxBulletCount.
			if (bulletCount < maxBulletCount) {
				bulletCount += item.bullet;
			}
			roleListener.onUpdateBullet();
		} else if (item.speed > 0) {
			SoundUtil.playSound("sounds/getRunShoe");
			// Both boosts turn on the trail; each end runnable zeroes its own increment and turns
			// the trail off and clears it only when the other increment is also zero.
			this.moves.set(true);
			this.speedIncrement = item.speed;
			this.timerCounter(RoleSpeedTimerCounter.class, item.speedDuration, new Runnable() {
				@Override
				public void run() {
					speedIncrement = 0;
					if (jumpingIncrement == speedIncrement) {
						moves.set(false);
						LinkedList<Vector2> list = (LinkedList<Vector2>) moves.getTag();
						list.clear();
					}
				}
			});
		} else if (item.jumping > 0) {
			SoundUtil.playSound("sounds/getJumpShoe");
			this.moves.set(true);
			this.jumpingIncrement = item.jumping;
			this.timerCounter(RoleJumpingTimerCounter.class, item.jumpingDuration, new Runnable() {
				@Override
				public void run() {
					jumpingIncrement = 0;
					if (jumpingIncrement == speedIncrement) {
						moves.set(false);
						LinkedList<Vector2> list = (LinkedList<Vector2>) moves.getTag();
						list.clear();
					}
				}
			});
		} else if (item.time > 0) {
			SoundUtil.playSound("sounds/getTime");
			gameTime += item.time;
			roleListener.onUpdateTime();
		} else if (item.invincible > 0) {
			SoundUtil.playSound("sounds/getNiubility");
			invincible = true;
			this.timerCounter(RoleInvincibleTimerCounter.class, item.invincible, new Runnable() {
				@Override
				public void run() {
					invincible = false;
					setColor(1, 1, 1, 1);
				}
			});
		} else if (item.life > 0) {
			SoundUtil.playSound("sounds/getLife");
			life += 1;
			roleListener.onUpdateLife(false);
		} else if (item.magnet > 0) {
			SoundUtil.playSound("sounds/getMagnet");
			SoundUtil.playMusic("sounds/magnet");
			magnet.set(true);
			Rectangle magnetRect = (Rectangle) magnet.getTag();
			// The reach square has side twice the radius, e.g. radius 150 gives 300 by 300 centred
			// on the body.
			magnetRect.setSize(item.magnetRadius * 2, item.magnetRadius * 2);
			collision.getBoundary(tempRect);
			magnetRect.setCenter(tempRect.x + tempRect.width / 2, tempRect.y + tempRect.height / 2);

			// timerCounter drops any running magnet timer first, so a second magnet restarts the
			// full duration.
			this.timerCounter(RoleMagnetTimerCounter.class, item.magnet, new Runnable() {
				@Override
				public void run() {
					SoundUtil.stopMusic("sounds/magnet");
					magnet.set(false);
				}
			});
		} else if (item.fall) {
			SoundUtil.playSound("sounds/getGravity");
		}
	}

	/**
	 * Scales the actor to the target over one second with a bounce. update copies the actor scale
	 * into the skin on each step. isPlayingGrowUp stays true for the whole run, which blocks
	 * jumping, shooting and new movement. end rebuilds the body at the new size.
	 */
	private void playScaleTo(final boolean isGrowUp, final float scale) {
		if (isGrowUp) {
			SoundUtil.playSound("sounds/da");
		} else {
			SoundUtil.playSound("sounds/xiao");
		}
		ScaleToAction scaleToAction = new ScaleToAction() {
			@Override
			protected void begin() {
				super.begin();
				isPlayingGrowUp = true;
			}

			@Override
			protected void update(float percent) {
				super.update(percent);
				PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
				skin.setScale(getScaleX());
			}

			@Override
			protected void end() {
				super.end();
				isPlayingGrowUp = false;
				scaleBody(isGrowUp, scale);
			}
		};
		scaleToAction.setInterpolation(Interpolation.bounce);
		scaleToAction.setScale(scale);
		scaleToAction.setDuration(1);
		addAction(scaleToAction);
	}

	/**
	 * Does nothing when already in the requested state. this.isGrowUp changes only when scaleBody
	 * runs at the end of the animation. If the role is running, it keeps its direction but
	 * switches to the speed constant for the new size.
	 */
	final private void growUp(boolean isGrowUp, float scale) {
		if (this.isGrowUp != isGrowUp) {
			playScaleTo(isGrowUp, scale);
			if (horizontalSwitch.isOn()) {
				if (horizontalSwitch.getFloat() < 0) {
					if (isGrowUp) {
						setLinearVelocityX(-GameConfig.ROLE_SPEED_GROW_UP);
					} else {
						setLinearVelocityX(-GameConfig.ROLE_SPEED);
					}
				} else if (horizontalSwitch.getFloat() > 0) {
					if (isGrowUp) {
						setLinearVelocityX(GameConfig.ROLE_SPEED_GROW_UP);
					} else {
						setLinearVelocityX(GameConfig.ROLE_SPEED);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	final private void scaleBody(boolean isGrowUp, float scale) {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		skin.setScale(scale);

		Vector2 position = body.getPosition();
		Vector2 linearVelocity = body.getLinearVelocity();
		Box2dWorld.destroyNow(body);
		body = onCreateBody(collision, scale / defaultScale);
		body.setTransform(position, 0);
		body.setLinearVelocity(linearVelocity);
		this.isGrowUp = isGrowUp;
	}

	/**
	 * Ignored while invincible or blinking after a hit. A grown role shrinks instead of losing a
	 * life. Returns whether the hit counted.
	 */
	final public boolean hurtBy(MovableWidget movableWidget) {
		boolean hurt = false;
		if (!invincible && !unbeatable) {
			if (isGrowUp) {
				growUp(false, defaultScale);
			} else {
				SoundUtil.playSound("sounds/playerHurt");
				life -= 1;
				roleListener.onUpdateLife(false);
			}
			playHurt();
			hurt = true;
		}
		return hurt;
	}

	/**
	 * True during the blink after a hit, making the role immune to hurtBy.
	 */
	private boolean unbeatable;

	/**
	 * Any blink and hurt actions already running are removed first, so each hit restarts the full
	 * ROLE_blink_time. When it ends, immunity stops, colour resets and blinking is removed.
	 */
	final public void playHurt() {
		unbeatable = true;
		removeAction(RoleBlinkAction.class);
		addAction(new RoleBlinkAction());

		removeAction(RoleHurtAction.class);
		this.addAction(new RoleHurtAction(GameConfig.ROLE_blink_time, new Runnable() {
			@Override
			public void run() {
				unbeatable = false;
				setColor(1, 1, 1, 1);
				removeAction(RoleBlinkAction.class);
			}
		}));
	}

	final public void playIdle() {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		skin.play(RoleWidget.IDLE);
	}

	/**
	 * One jump used plays JUMP1, two play JUMP2; any other count, such as 0 after a sand jump,
	 * plays the fall clip.
	 */
	final public void playJump() {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		if (jumpCountUpdate == 1) {
			skin.play(JUMP1);
		} else if (jumpCountUpdate == 2) {
			skin.play(JUMP2);
		} else {
			skin.play(FALL);
		}
	}

	final public void playFall() {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		skin.play(FALL);
	}

	final public void playRun() {
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		skin.play(RUN);
	}

	/**
	 * Runs once until setDeath(false). Deactivating the body and setting isDeath stops physics and
	 * updatePosition, so the moveBy steps below move only the actor: up 60 pixels over the first
	 * half of the death clip, then down 180 over the second. Invincibility and magnet end early.
	 */
	final public void playDeath(final OnPlayOnceListener onPlayOnceListener) {
		if (!isDeath) {
			life -= 1;
			isDeath = true;
			jumpIpulse = 200;
			body.setActive(false);
			if (invincible) {
				this.removeAction(RoleInvincibleTimerCounter.class);
				this.invincible = false;
				setColor(1, 1, 1, 1);
			}
			if (magnet.isOn()) {
				removeAction(RoleMagnetTimerCounter.class);
				SoundUtil.stopMusic("sounds/magnet");
				magnet.off();
			}
			PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
			float duration = skin.playOnce(DEATH, onPlayOnceListener);
			SequenceAction sequenceAction = Actions.sequence();
			sequenceAction.addAction(Actions.moveBy(0, 60, duration / 2, Interpolation.swing));
			sequenceAction.addAction(Actions.moveBy(0, -180, duration / 2));
			addAction(sequenceAction);
		}
	}

	/**
	 * Left faces flip the skin horizontally.
	 */
	final public void face(Direction direction) {
		this.face = direction;
		PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
		skin.setFlipX(direction == Direction.left);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (skin != null) {
			PsdAnimationTileSkin skin = (PsdAnimationTileSkin) getSkin();
			if (moves.isOn()) {
				LinkedList<Vector2> list = (LinkedList<Vector2>) moves.getTag();
				if (jumpingIncrement > 0 && speedIncrement > 0) {
					for (int i = 0; i < list.size(); i++) {
						Vector2 point = list.get(i);
						skin.drawN(batch, point.x, point.y, (list.size() - i) * 0.2f);
					}
				} else if (speedIncrement > 0) {
					for (int i = 0; i < list.size(); i++) {
						Vector2 point = list.get(i);
						skin.drawN(batch, point.x, getY(), (list.size() - i) * 0.2f);
					}
				} else if (jumpingIncrement > 0) {
					for (int i = 0; i < list.size(); i++) {
						Vector2 point = list.get(i);
						skin.drawN(batch, getX() + getOriginX(), point.y, (list.size() - i) * 0.2f);
					}
				}
			}
			skin.draw(batch, getOriginX() + getX(), getY(), getRotation(), getColor());
			if (magnet.isOn()) {
				magnetSkin.draw(batch, getX() + getOriginX() - 85, getY() + getOriginY() - 70, 0, parentAlpha, 1);
			}
		}
		onDrawDebug(batch, parentAlpha);
		if (moves.isOn()) {
			moveDelay += Gdx.graphics.getDeltaTime();
			// Subtracting the delay instead of zeroing it keeps samples evenly spaced when a frame
			// overshoots. The newest point goes to the front and the oldest is dropped past
			// ROLE_SHADOW_COUNT.
			if (moveDelay > GameConfig.ROLE_SHADOW_DELAY) {
				moveDelay -= GameConfig.ROLE_SHADOW_DELAY;
				@SuppressWarnings("unchecked")
				LinkedList<Vector2> list = (LinkedList<Vector2>) moves.getTag();
				list.addFirst(new Vector2(getX() + getOriginX(), getY()));
				if (list.size() > GameConfig.ROLE_SHADOW_COUNT) {
					list.removeLast();
				}
			}
		}
	}

	@Override
	protected void onDrawDebug(Batch batch, float parentAlpha) {
		super.onDrawDebug(batch, parentAlpha);
		if (DebugUtils.debug) {
			if (magnet.isOn()) {
				DebugUtils.draw(batch, magnet.getTag(), Color.CYAN);
			}
		}
	}

	/**
	 * Duplicates are rejected by identity; removal compares with equals.
	 */
	final public void addContacts(Object tile) {
		if (!contacts.contains(tile, true)) {
			contacts.add(tile);
		}
	}

	final public void removeContacts(Object tile) {
		contacts.removeValue(tile, false);
	}

	/**
	 * Counts time down and notifies only when the whole-second part changes: 10.02 to 9.98
	 * notifies, 9.98 to 9.95 does not.
	 */
	final private void updateGameTime(float delta) {
		// 运行时间
		int last = (int) gameTime;
		gameTime -= delta;
		if (last != (int) gameTime) {
			roleListener.onUpdateTime();
		}
	}

	/**
	 * The horizontal velocity is rewritten every frame from the stored running speed, so contacts
	 * cannot slow a run. Sand multiplies it by SAND_DRIFT_X. A speed boost adds to its magnitude
	 * in the running direction, e.g. -5 with boost 2 gives -7, while standing still stays 0. In
	 * sand, a fall is replaced by driftForce, and rising faster than 3 restores normal gravity.
	 */
	final private void updateMovingVelocity(float delta) {
		Vector2 velocity = body.getLinearVelocity();
		if (sandDrifts.size > 0) {
			velocity.x = horizontalSwitch.getFloat() * GameConfig.SAND_DRIFT_X;
		} else {
			velocity.x = horizontalSwitch.getFloat();
		}
		if (speedIncrement != 0 && velocity.x != 0) {
			if (velocity.x > 0) {
				velocity.x = velocity.x + speedIncrement;
			} else {
				velocity.x = velocity.x - speedIncrement;
			}
		}
		if (sandDrifts.size > 0) {
			if (velocity.y < 0) {
				velocity.y = driftForce;
			} else if (velocity.y > 3) {
				body.setGravityScale(gravity);
			}
		}
		body.setLinearVelocity(velocity);
	}

	/**
	 * Frozen while dead so the death moveBy actions stay in charge of the actor.
	 */
	final private void updatePosition(float delta) {
		if (!isDeath) {
			Vector2 position = Box2dWorld.metre2pix(body);
			this.setPosition(position.x, position.y);
		}
	}

	/**
	 * Airborne outside sand, only a downward speed switches to the fall clip. On contact the clip
	 * follows the horizontal switch, unless the jump just started.
	 */
	final private void updateAnimation(float delta) {
		if (!isDeath) {
			if (floating && sandDrifts.size == 0) {
				Vector2 velocity = body.getLinearVelocity();
				if (velocity.y < 0 && !isPlaying(FALL)) {
					playFall();
				}
			} else if (!jumpProtecting) {
				if (horizontalSwitch.isOff()) {
					if (!isPlaying(IDLE)) {
						playIdle();
					}
				} else {
					if (!isPlaying(RUN)) {
						playRun();
					}
				}
			}
		}
	}

	/**
	 * Consecutive act calls with no contacts.
	 */
	int floatingFrame;

	@Override
	public void act(float delta) {
		super.act(delta);
		if (contacts.size > 0) {
			floatingFrame = 0;
		} else {
			floatingFrame++;
		}
		floating = floatingFrame > 6;
		updateGameTime(delta);
		updateMovingVelocity(delta);
		updatePosition(delta);
		updateAnimation(delta);
		if (magnet.isOn()) {
			magnetSkin.act(delta);
		}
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
		return !isDeath && horizontalSwitch.isOn();
	}

	final public float getJumpIpulse() {
		return jumpIpulse;
	}

	final public boolean isCollisionTile(TileWidget widget) {
		return isCollision(widget.getCollision());
	}

	final public boolean isCollision(MovableWidget widget) {
		return isCollision(widget.getCollision());
	}

	/**
	 * Spikes and ghosts cannot be killed by the role; every other monster can.
	 */
	public boolean isKillMonster(MonsterWidget monsterWidget) {
		return !(monsterWidget.isSpike() || monsterWidget.isGhost());
	}

	public void setInvincible(boolean invincible) {
		this.invincible = invincible;
	}

	public boolean isInvincible() {
		return invincible;
	}

	/**
	 * Bottom centre of the collision bounds, written into the shared killPoint vector.
	 */
	public Vector2 getKillPoint() {
		collision.getBoundary(tempRect);
		killPoint.set(tempRect.x + tempRect.width / 2, tempRect.y);
		return killPoint;
	}

	/**
	 * Facing changes only for a nonzero speed, so stopping keeps the last direction.
	 */
	final private void setLinearVelocityX(float velocityX) {
		horizontalSwitch.set(velocityX != 0);
		horizontalSwitch.setTag(velocityX);
		if (velocityX != 0) {
			face(velocityX < 0 ? Direction.left : Direction.right);
		}
		Vector2 velocity = body.getLinearVelocity();
		velocity.x = velocityX;
		body.setLinearVelocity(velocity);
	}

	@Override
	public void moveLeft(boolean enable) {
		if (!isDeath) {
			if (isPlayingGrowUp) {
				if (face == Direction.left) {
					setLinearVelocityX(0);
				}
			} else {
				float velocityX = 0;
				if (enable) {
					if (isGrowUp) {
						velocityX = -GameConfig.ROLE_SPEED_GROW_UP;
					} else {
						velocityX = -GameConfig.ROLE_SPEED;
					}
					setLinearVelocityX(velocityX);
				} else if (face == Direction.left) {
					setLinearVelocityX(velocityX);
				}
			}
		}
	}

	@Override
	public void moveRight(boolean enable) {
		if (!isDeath) {
			if (isPlayingGrowUp) {
				if (face == Direction.right) {
					setLinearVelocityX(0);
				}
			} else {
				float velocityX = 0;
				if (enable) {
					if (isGrowUp) {
						velocityX = GameConfig.ROLE_SPEED_GROW_UP;
					} else {
						velocityX = GameConfig.ROLE_SPEED;
					}
					setLinearVelocityX(velocityX);
				} else if (face == Direction.right) {
					setLinearVelocityX(velocityX);
				}
			}
		}
	}

	public void stop() {
		setLinearVelocityX(0);
	}

	@Override
	public boolean jump(boolean enable) {
		boolean jumped = true;
		if (!isDeath && !isPlayingGrowUp && enable && jumpCountUpdate < jumpCount) {
			jumpCountUpdate++;
			if (sandDrifts.size > 0) {
				jumpCountUpdate = 0;
				setJumpIpulse((jumping + jumpingIncrement) * GameConfig.SAND_DRIFT_Y);
			} else {
				setJumpIpulse(jumping + jumpingIncrement);
			}
			playJump();
			if (jumpingIncrement == 0) {
				SoundUtil.playSound("sounds/jump");
			} else {
				SoundUtil.playSound("sounds/jumpBuff");
			}
			// For 0.2 seconds updateAnimation leaves the jump clip alone while the feet may still
			// report contact.
			jumpProtecting = true;
			this.addAction(Actions.delay(0.2f, new Action() {
				@Override
				public boolean act(float delta) {
					jumpProtecting = false;
					return true;
				}
			}));
		} else {
			jumped = false;
		}
		return jumped;
	}

	final public void setJumpIpulse() {
		setJumpIpulse(monsterSpring);
	}

	/**
	 * Sets the vertical velocity directly, keeping the horizontal one, and then picks the jump
	 * clip.
	 */
	final public void setJumpIpulse(float jumpIpulse) {
		this.jumpIpulse = jumpIpulse;
		if (null != body) {
			Vector2 velocity = body.getLinearVelocity();
			body.setLinearVelocity(velocity.x, jumpIpulse);
			playJump();
		}
	}

	@Override
	public boolean isThrough(MovableWidget moveableWidget, Direction directionFrom) {
		return false;
	}

	@Override
	public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction directionFrom, boolean enter) {
		if (enter) {
			if (directionFrom == Direction.bottom) {
				if (tileWidget instanceof LadderWidget && ((LadderWidget) tileWidget).isShowing()) {
				}
				jumpCountUpdate = 0;
			} else if (directionFrom == Direction.top) {
				jumpIpulse = 0;
				boolean playSound = true;
				if (tileWidget instanceof BrickTileWidget && ((BrickTileWidget) tileWidget).isBroken()) {
					playSound = false;
				}
				if (playSound) {
					SoundUtil.playSound("sounds/headCollision");
				}
			}
		}
	}

	@Override
	public Rectangle getViewBounds() {
		return viewBounds;
	}

	@Override
	public boolean hasEvent(MovableWidget moveableWidget, Direction directionFrom) {
		return false;
	}

	@Override
	public void setRouting(Polyline polyline, MapObject object, MapData mapData) {
	}

	@Override
	public boolean doAction(Rectangle viewBounds) {
		return true;
	}

	@SuppressWarnings("unchecked")
	final private void removeAction(Class<? extends Action> clazz) {
		Array<Action> array = getActions();
		for (int i = 0; i < array.size; i++) {
			Action action = array.get(i);
			if (action.getClass().equals(clazz)) {
				array.removeIndex(i);
				i--;
			}
		}
	}

	@SuppressWarnings("unchecked")
	final public void timerCounter(Class<? extends TimerCounter> clazz, float duration, Runnable listener) {
		Array<Action> array = getActions();
		for (int i = 0; i < array.size; i++) {
			Action action = array.get(i);
			if (action.getClass().equals(clazz)) {
				array.removeIndex(i);
				break;
			}
		}
		try {
			TimerCounter counter = clazz.newInstance();
			counter.setDuration(duration);
			counter.setListener(listener);
			addAction(counter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final public int getGold() {
		return gold;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setGameTime(float gameTime) {
		this.gameTime = gameTime;
		roleListener.onUpdateTime();
	}

	final public float getGameTime() {
		return gameTime;
	}

	final public int getLife() {
		return life;
	}

	final public Switch getMagnet() {
		return magnet;
	}

	final public int getBulletCount() {
		return bulletCount;
	}

	final public int getMaxBulletCount() {
		return maxBulletCount;
	}

	final public boolean isDeath() {
		return isDeath;
	}

	/**
	 * Also reactivates the body and clears moveBody, so the next positive actor position moves the
	 * body to it.
	 */
	final public void setDeath(boolean isDeath) {
		this.isDeath = isDeath;
		moveBody = false;
		body.setActive(true);
	}

	public void setLife(int life) {
		this.life = life;
		roleListener.onUpdateLife(false);
	}

	public void addLife(int life) {
		this.life += life;
		SoundUtil.playSound("sounds/getLife");
		roleListener.onUpdateLife(false);
	}

	public void addBullet(int bullet) {
		SoundUtil.playSound("sounds/getBullet");
		bulletCount += bullet;
		roleListener.onUpdateBullet();
	}

	public void addGameTime(int time) {
		SoundUtil.playSound("sounds/getTime");
		gameTime += time;
		roleListener.onUpdateTime();
	}

	private boolean playJumpEffect;

	/**
	 * One-shot landing signal: resetJumpCount raises it after floating outside sand, and reading
	 * it plays the landing sound and clears it.
	 */
	public boolean isPlayJumpEffect() {
		boolean played = false;
		if (playJumpEffect) {
			SoundUtil.playSound("sounds/touchGround");
			playJumpEffect = false;
			played = true;
		}
		return played;
	}

	public Collision getMoveCollision() {
		return moveCollision;
	}

	final public void resetJumpCount() {
		jumpCountUpdate = 0;
		if (floating && !playJumpEffect && sandDrifts.size == 0) {
			playJumpEffect = true;
		}
	}

	/**
	 * Sets the jumps already used, not the maximum.
	 */
	final public void setJumpCount(int jumpCount) {
		this.jumpCountUpdate = jumpCount;
	}

	public boolean isFloating() {
		return floating;
	}

	/**
	 * Converts the world point into body coordinates; it counts as the head when within 0.1 metres
	 * below bodyHeight or above it.
	 */
	final public boolean isHeadPoint(Vector2 b2dWorldPoint) {
		Vector2 local = getBody().getLocalPoint(b2dWorldPoint);
		return local.y >= bodyHeight - 0.1f;
	}

	/**
	 * The body-local point is converted to pixels; 31 pixels or less above the body origin counts
	 * as the feet.
	 */
	final public boolean isFootPoint(Vector2 b2dWorldPoint) {
		Vector2 local = this.getBody().getLocalPoint(b2dWorldPoint);
		Box2dWorld.metre2pix(local);
		return local.y <= 31;
	}

	public boolean isPlayingGrowUp() {
		return isPlayingGrowUp;
	}

	public Direction getFace() {
		return face;
	}

}
