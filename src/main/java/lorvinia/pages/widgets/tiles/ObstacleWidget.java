/*
 * A map tile obstacle backed by a Box2D body, configured from the tile's "obstacle" and "event"
 * attributes as a plain obstacle, a falling stone ("落石") or a rolling stone ("滚石"). Each frame,
 * act drives any route, copies the body's position back onto the actor, and checks timed or
 * stalled-rolling breaks. A falling stone shakes, drops, shatters through getPieces, fades, and
 * can return to its recorded start point through resetFallingStone. A rolling stone waits until
 * checkListener finds the role close enough. Collisions fire trampoline or hurt events with a
 * half-second cooldown, and drawing goes through a private batch that can be clipped to the route
 * area.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import lorvinia.actions.FallingStoneAction;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Box2dRoute;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

public class ObstacleWidget extends AnimationTileWidget implements MovableWidget {

	/**
	 * The "event" attribute; when null, updateCollision does nothing and hasEvent is false for
	 * movers other than roles and bullets, unless clipRoute overrides it.
	 */
	private TileAttr event;
	private Vector2 force;
	private float speed;
	private Box2dRoute route;
	/**
	 * Allocated only when clipRoute is set, then filled by the route's box; draw clips to it and
	 * the collision checks test against it.
	 */
	private Rectangle widgetAreaBounds;

	/**
	 * Set once a grounded rolling stone has moved more than 10 px in one frame; only after that
	 * can a near-stop break it.
	 */
	private boolean checkRolling;
	/**
	 * Chooses whether a broken falling stone comes back after fallingStoneResetDelay or is removed
	 * for good.
	 */
	private boolean resetFallingStone;

	private float fallingStoneShakeDelay;
	private float fallingStoneDropDelay;
	private float fallingStoneDropGravity;
	private float fallingStoneResetDelay;

	private float rollingStoneGravity;
	private float rollingStoneListenArea;
	private float rollingStoneListenLength;
	private float rollingStoneTorque;

	private boolean isRolling;
	private boolean isFalling;
	/**
	 * Refreshed by checkListener from whether this obstacle's collision overlaps the view bounds;
	 * getPieces plays the break sound only when it is set.
	 */
	boolean playShanzhui;

	private boolean rollingStone;
	private boolean fallingStone;

	private boolean clipRoute;
	private Rectangle scissorBounds;

	private boolean shouldBreak;
	/**
	 * Cooldown flag: true for 0.5 s after an event fires, blocking further events in
	 * updateCollision and hasEvent.
	 */
	private boolean eventSwith;

	private boolean isBreak;
	private boolean isTouchGround;

	private float routeDelay;
	private MapData mapData;
	private SpriteBatch spriteBatch;

	/**
	 * The first position other than (0, 0), recorded in positionChanged; a reset falling stone is
	 * moved back here.
	 */
	private Vector2 orgin;
	private float displayTime;
	/**
	 * Once setDisplayTime is called, the timed break in act replaces the rolling-stone stall
	 * check.
	 */
	private boolean forceDisplayTime;

	private Vector2 lastPosition;
	private Array<TextureRegion> breakEffects;

	public ObstacleWidget(TiledMapTile mapTile) {
		super(mapTile);
		// A private batch, so that draw can end the stage batch and apply scissors to this widget
		// alone.
		spriteBatch = new SpriteBatch();
	}

	@Override
	protected void onInitAttrMap(TileAttrMap attrMap, TiledMapTile mapTile, MapData mapInfo) {
		super.onInitAttrMap(attrMap, mapTile, mapInfo);

		mapData = mapInfo;
		TileAttr obstacle = attrMap.getAttr("obstacle");

		// Each numeric setting falls back to the default given when the attribute has no value.
		fallingStone = obstacle.has("落石");
		if(fallingStone) {
			fallingStoneShakeDelay = obstacle.get("落石.晃动间隔", Float.class, 1.2f);
			fallingStoneDropDelay = obstacle.get("落石.掉落延迟", Float.class, 3.5f);
			fallingStoneResetDelay = obstacle.get("落石.复位延迟", Float.class, 3.0f);
			fallingStoneDropGravity = obstacle.get("落石.重力", Float.class, 0.3f);
			resetFallingStone = true;
			// Once the shake and drop delays pass, this callback does the same as
			// dropFallingStone: gravity turns on and rotation stays locked.
			addAction(new FallingStoneAction(fallingStoneShakeDelay, fallingStoneDropDelay, new Action() {

				@Override
				public boolean act(float delta) {
					body.setGravityScale(fallingStoneDropGravity);
					body.setFixedRotation(true);
					isFalling = true;
					return true;
				}

			}));
			// The frames of this animation serve as the pool of chip images that getPieces picks
			// from at random.
			String effects = obstacle.get("落石.碎片", String.class);
			if(effects != null) {
				PsdAnimation animation = MapUtil.translate("object", effects);
				breakEffects = new Array<TextureRegion>(animation.getKeyFrames());
			}
		}

		rollingStone = obstacle.has("滚石");
		if(rollingStone) {
			rollingStoneListenArea = obstacle.get("滚石.监听范围", Float.class, 500f);
			// The preload radius is always larger than the rolling radius, so checkListener
			// reports the preload once before rolling can start.
			rollingStoneListenLength = rollingStoneListenArea + 400f;
			rollingStoneTorque = obstacle.get("滚石.角速度", Float.class, 70f);
			rollingStoneGravity = obstacle.get("滚石.重力", Float.class, 0.3f);
			setActionAlways(true);
		}

		event = attrMap.getAttr("event");
		speed = attrMap.get("speed", Float.class, 1.0f);
		lastPosition = new Vector2();
		routeDelay = attrMap.get("routeDelay", Float.class, 0.0f);
		// The mere presence of "clipRoute" turns on clipping; its value is not read.
		if(attrMap.has("clipRoute")) {
			clipRoute = true;
			scissorBounds = new Rectangle();
			widgetAreaBounds = new Rectangle();
		}
	}

	@Override
	protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile mapTile, MapData mapInfo) {
		super.onInitTileSkin(attrMap, mapTile, mapInfo);

		// Both stone kinds fade with alpha actions, so their texture skins draw with the actor's
		// alpha.
		if((fallingStone || rollingStone) && skin instanceof TextureTileSkin) {
			((TextureTileSkin)skin).setDrawAlpha(true);
		}
	}

	@Override
	protected Body onCreateBody(Collision collision) {
		Body body = null;
		// Plain obstacles are kinematic and move only by set velocities; stones are dynamic so
		// that gravity and torque can act on them.
		if(!fallingStone && !rollingStone) {
			if(collision.getPolygon() != null) {
				body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 1f, 0);
			} else if(collision.getCircle() != null) {
				body = Box2dWorld.createCircleBody(collision.getCircle(), BodyDef.BodyType.KinematicBody, 1f, 0);
			}
		} else {
			if(collision.getPolygon() != null) {
				body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, 1);
			} else if(collision.getCircle() != null) {
				body = Box2dWorld.createCircleBody(collision.getCircle(), BodyDef.BodyType.DynamicBody, 1f, 1);
			}
		}
		// Every body starts without gravity and without rotation, so a stone stays where it is
		// until it is dropped or set rolling. A collision with neither a polygon nor a circle
		// leaves body null here.
		body.setGravityScale(0);
		body.setFixedRotation(true);
		return body;
	}

	/**
	 * Fractions of the widget's width and height at which the 2×2 grid of break chips is centred.
	 */
	private final static float[] xs = {0.35f, 0.65f}; 
	private final static float[] ys = {0.15f, 0.55f};

	/**
	 * Breaks the stone once; while isBreak is set, later calls add nothing. With a 100×100 widget
	 * at (0, 0), the chips sit at (35, 15), (35, 55), (65, 15) and (65, 55). Their last argument
	 * is ±0.8 divided by the row number plus one: −0.8 and −0.4 on the left, 0.8 and 0.4 on the
	 * right.
	 */
	public final void getPieces(Array<BrickChipWidget> pieces) {
		if(!isBreak) {
			isBreak = true;
			if(playShanzhui) {
				SoundUtil.playSound("sounds/shanzhui");
			}
			// The body is stopped and deactivated so the fading stone no longer falls or collides.
			body.setGravityScale(0);
			body.setLinearVelocity(0, 0);
			body.setActive(false);
			if(breakEffects != null) {
				float vx = 0.8f; 
				for(int x = 0; x < xs.length; x++) {
					for(int y = 0; y < ys.length; y++) {
						float mx = (x == 0 ? -vx : vx) / (y + 1);
						float cx = getX() + getWidth() * xs[x];
						float cy = getY() + getHeight() * ys[y];
						BrickChipWidget piece = new BrickChipWidget(breakEffects.random(), 0.4f, 4f, mx);
						piece.setPosition(cx, cy, Align.center);
						pieces.add(piece);
					}
				}
			}
			// Removes the pending shake-and-drop action so it cannot drop the stone again while it
			// fades.
			removeAction(FallingStoneAction.class);
			addAction(Actions.alpha(0f, 0.5f));
			if(resetFallingStone) {
				addAction(Actions.delay(fallingStoneResetDelay, new Action() {
					@Override
					public boolean act(float delta) {
						resetFallingStone();
						return true;
					}
				}));
			} else {
				shouldRemove(true);
			}
		}
	}

	/**
	 * 落石掉落
	 */
	public final void dropFallingStone() {
		body.setGravityScale(fallingStoneDropGravity);
		body.setFixedRotation(true);
		isFalling = true;
	}

	/**
	 * Moves the body back to its start point, fades the stone in, clears the break and fall flags,
	 * and queues a fresh shake-and-drop cycle.
	 */
	private final void resetFallingStone() {
		// Requires orgin, which positionChanged records on the first position other than (0, 0).
		Box2dWorld.pix2metre(tv2.set(orgin.x, orgin.y));
		// A circle body is centred half a radius away from the widget corner, matching the offset
		// that act subtracts.
		if(collision.getCircle() != null && (getX() != 0 || getY() != 0)) {
			//body在正中间, 需要要偏移widget的x, y
			Circle circle = collision.getCircle();
			tv2.add(Box2dWorld.pix2metre(circle.radius / 2f), Box2dWorld.pix2metre(circle.radius / 2f));
		}
		body.setTransform(tv2, 0);
		addAction(Actions.alpha(1f, 0.2f));
		isBreak = false;
		isFalling = false;
		shouldBreak = false;
		body.setGravityScale(0);
		body.setLinearVelocity(0, 0);
		body.setActive(true);
		addAction(new FallingStoneAction(fallingStoneShakeDelay, fallingStoneDropDelay, new Action() {

			@Override
			public boolean act(float delta) {
				body.setGravityScale(fallingStoneDropGravity);
				body.setFixedRotation(true);
				isFalling = true;
				return true;
			}

		}));
	}

	@Override
	protected Filter onCreateBodyFilterData() {
		// Category 16 and mask 4: this body collides only with fixtures whose category has bit 4
		// set and whose own mask includes bit 16.
		Filter filter = new Filter();
		filter.groupIndex = 0;
		filter.categoryBits = 16;
		filter.maskBits = 4;
		return filter;
	}

	/**
	 * The body is the source of truth: the route or force sets its velocity, and the actor then
	 * follows the body's position.
	 */
	@Override
	public void act(float delta) {
		if(body != null) {
			Vector2 v2 = body.getLinearVelocity();
			if (route != null) {
				route.act(delta, this);
			} else if(force != null) {
				if(force.x == 0) {
					body.setLinearVelocity(v2.x, force.y);
				} else if(force.y == 0) {
					body.setLinearVelocity(force.x, v2.y);
				}
			}
			Vector2 pos = Box2dWorld.metre2pix(body);
			// For a circle, the body position is shifted back by half the radius to get the
			// actor's corner, and the body's angle drives the sprite's rotation.
			if(collision != null && collision.getCircle() != null) {
				Circle circle = collision.getCircle();
				pos.add(-circle.radius / 2f, -circle.radius / 2f);
				setRotation(body.getAngle() * MathUtils.radiansToDegrees);
			}
			setPosition(pos.x, pos.y);
			
			// The countdown keeps running after it reaches zero, but isBreak makes doBreak run
			// only once.
			if(forceDisplayTime) {
				displayTime -= delta;
				if(!isBreak && displayTime < 0) {
					isBreak = true;
					doBreak();
				}
			} else if (rollingStone) {
				if(lastPosition == null) {
					lastPosition = new Vector2();
				} else {
					if(isRolling) {
						if(isTouchGround) {
							// Distance in pixels moved since the last frame. For example, 12 px
							// arms checkRolling, and a later frame that moves 0.5 px breaks the
							// stone.
							float moving = tv2.set(pos.x, pos.y).sub(lastPosition).len();
							if (!checkRolling) {
								if (moving > 10) {
									checkRolling = true;
								}
							} else {
								if (moving < 1 && !isBreak) {
									isBreak = true;
									doBreak();
								}
							}
						}
					}
				}
				lastPosition.set(pos.x, pos.y);
			}
		}

		super.act(delta);
	}

	/**
	 * Fades out over 0.35 s and only then marks the widget for removal.
	 */
	private final void doBreak() {
		addAction(Actions.sequence(Actions.alpha(0, 0.35f), new Action() {
			@Override
			public boolean act(float delta) {
				shouldRemove(true);
				return true;
			}
		}));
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
		// Only a route or a force makes the obstacle count as moving.
		return route != null || force != null;
	}

	@Override
	public boolean isCollision(Collision collision) {
		// With clipRoute, a collision counts only inside the route area, not against this widget's
		// own shape.
		return clipRoute ? collision.isCollision(widgetAreaBounds) : super.isCollision(collision);
	}

	public boolean checkClipRoute(Collision collision) {
		return clipRoute ? collision.isCollision(widgetAreaBounds) : false;
	}

	@Override
	public boolean isThrough(MovableWidget moveableWidget, Direction direction) {
		return true;
	}

	@Override
	public boolean hasEvent(MovableWidget moveableWidget, Direction direction) {
		// Bullets never trigger an event. Roles trigger one only when coming from the bottom
		// direction.
		if(moveableWidget instanceof BulletWidget) {

		} else if(moveableWidget instanceof RoleWidget) {
			if(direction == Direction.bottom) {
				return true;
			}
		} else {
			boolean hasEvent = event != null && !eventSwith;
			//有区域
			if(clipRoute) {
				Collision collision = moveableWidget.getCollision();
				hasEvent = collision.isCollision(widgetAreaBounds);
			}
			return hasEvent;
		}
		return false;
	}

	@Override
	public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction direction, boolean isCollision) {
		// Events need an active body (so not a broken stone), an "event" attribute, and no running
		// cooldown.
		if(body != null && body.isActive() && event != null && !eventSwith) {
			boolean doEvent = false;
			// The mover's body, not this obstacle's; it supplies the velocity used for the falling
			// test.
			Body body = ((TileWidget)moveableWidget).getBody();
			if(event.has("trampoline")) {
				moveableWidget.getCollision().getBoundary(tempRect);
				getCollision().getBoundary(tempRect2);
				Vector2 v2 = body.getLinearVelocity();
				// The trampoline fires only when the mover's horizontal centre lies within this
				// obstacle and the mover is descending with its bottom above this obstacle's
				// mid-height. For an obstacle spanning y 0–40, a mover with bottom at y 25 and vy
				// −3 qualifies.
				float cx = tempRect.x + tempRect.width / 2f;
				boolean checkX = cx >= tempRect2.x && cx <= tempRect2.x + tempRect2.width;
				boolean falling = v2.y < 0 && tempRect.y > tempRect2.y + tempRect2.height / 2f;
				if(checkX && falling) {
					if(moveableWidget instanceof RoleWidget) {
						RoleWidget role = (RoleWidget)moveableWidget;
						int rebound = event.get("trampoline.force", Integer.class, 0);
						role.setJumpIpulse(rebound);
						// After the bounce the role gets a jump count of 2.
						role.setJumpCount(2);
						doEvent = true;
						SoundUtil.playSound("sounds/collisionSpring");
					}
					if(event.has("playfs")) {
						int loop = event.get("playfs.loop", Integer.class, -1);
						play(loop);
						doEvent = true;
					}
				}
			}
			if(event.has("hurt")) {
				if(moveableWidget instanceof RoleWidget) {
					RoleWidget role = (RoleWidget)moveableWidget;
					if(role.hurtBy(this)) {
						doEvent = true;
						SoundUtil.playSound("sounds/gear");
					}
				}
				if(event.has("playfs")) {
					int loop = event.get("playfs.loop", Integer.class, -1);
					play(loop);
					doEvent = true;
				}
			}
			// Any event that fired starts the 0.5 s cooldown.
			if(doEvent) {
				eventSwith = true;
				addAction(Actions.delay(0.5f, new Action() {
					
					@Override
					public boolean act(float delta) {
						eventSwith = false;
						return true;
					}
				}));
			}
		}
	}

	@Override
	public void setInDriftSand(SandDriftWidget sandDriftWidget, boolean inSand) {
		//沙土
	}

	@Override
	public void setRouting(Polyline polyline, MapObject routing, MapData mapData) {
		// The route box is computed right away so that clipping and collision have an area before
		// the first move.
		route = new Box2dRoute(polyline, routing, mapData, speed, routeDelay);
		if(clipRoute && route != null) {
			route.getRouteBox(viewBounds, widgetAreaBounds, mapData);
		}
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		// Position changes when moveBy is false recompute the route box.
		if(!moveBy && clipRoute && route != null) {
			route.getRouteBox(viewBounds, widgetAreaBounds, mapData);
		}
		// The position (0, 0) is treated as not yet placed.
		if(orgin == null) {
			if(getX() != 0 || getY() != 0) {
				orgin = new Vector2(getX(), getY());
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The stage batch must be ended before the private batch begins, and begun again on every
		// path so the caller can keep drawing. When pushScissors returns false, because the area
		// is empty on screen, nothing is drawn.
		batch.end();
		spriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
		spriteBatch.setTransformMatrix(batch.getTransformMatrix());
		spriteBatch.begin();
		if(clipRoute) {
			getStage().calculateScissors(widgetAreaBounds, scissorBounds);
			if(ScissorStack.pushScissors(scissorBounds)) {
				super.draw(spriteBatch, parentAlpha);
				spriteBatch.end();
				ScissorStack.popScissors();
				batch.begin();
			} else {
				spriteBatch.end();
				batch.begin();
			}
		} else {
			super.draw(spriteBatch, parentAlpha);
			spriteBatch.end();
			batch.begin();
		}
	}


	@Override
	protected void onDrawDebug(Batch batch, float parentAlpha) {
		super.onDrawDebug(batch, parentAlpha);
		if(DebugUtils.debug) {
			if(route != null && route.getPolyline() != null) {
				tempRect.setSize(mapData.getTileWidth(), mapData.getTileHeight());
				DebugUtils.draw(batch, route.getPolyline(), Color.WHITE);
				if(route.getTo() != null) {
					tempRect.setSize(mapData.getTileWidth(), mapData.getTileHeight());
					tempRect.setPosition(route.getTo().x, route.getTo().y);
					DebugUtils.draw(batch, tempRect, Color.WHITE);
				}
			}
		}
	}

	/**
	 * Returns true at most once, the first time the role's centre comes within the preload radius.
	 * Later calls only check the rolling radius. With an area of 500, the first call at 850 px
	 * returns true; a later call at 480 px applies gravity, unlocks rotation, applies the torque
	 * and starts the rolling sound.
	 */
	public boolean checkListener(RoleWidget roleWidget, Rectangle viewBounds) {
		if(viewBounds != null) {
			playShanzhui = getCollision().isCollision(viewBounds);
		}
		
		
		if(rollingStone && !isRolling) {
			tv2.set(getX(Align.center), getY(Align.center));
			tv2.sub(roleWidget.getX(Align.center), roleWidget.getY(Align.center));
			// Distance between the two centres in pixels.
			if(tv2.len() <= rollingStoneListenLength) {
				rollingStoneListenLength = -1;  //保证预加载区域只会播放一次
				return true;
			}
			if(tv2.len() <= rollingStoneListenArea) {
				body.setGravityScale(rollingStoneGravity);
				body.setFixedRotation(false);
				body.applyTorque(rollingStoneTorque, true);
				isRolling = true;
				SoundUtil.playSound("sounds/gundong");
			}
		}
		return false;
	}

	/**
	 * This setter uses a 300 px preload margin instead of the 400 px set from the attributes.
	 */
	public void setRollingStoneListenArea(float area) {
		rollingStoneListenArea = area;
		rollingStoneListenLength = rollingStoneListenArea + 300;
	}

	public void setRollingStoneTorque(float torque) {
		rollingStoneTorque = torque;
	}

	@Override
	public boolean doAction(Rectangle viewBounds) {
		// Routed obstacles and stones always report true; all others defer to the superclass.
		if(route != null || fallingStone || rollingStone) {
			return true;
		}
		return super.doAction(viewBounds);
	}

	public boolean isClipRoute() {
		return clipRoute;
	}

	public boolean isShouldBreak() {
		return shouldBreak;
	}

	public void setShouldBreak(boolean shouldBreak) {
		this.shouldBreak = shouldBreak;
	}

	public boolean isRolling() {
		return isRolling;
	}

	public boolean isRollingStone() {
		return rollingStone;
	}

	public boolean isFallingStone() {
		return fallingStone;
	}

	public boolean isFalling() {
		return isFalling;
	}

	public boolean isBreak() {
		return isBreak;
	}

	public boolean isTouchGround() {
		return isTouchGround;
	}

	public void setTouchGround(boolean isTouchGround) {
		this.isTouchGround = isTouchGround;
	}
	
	/**
	 * Removes only the first action whose class is exactly clazz; subclasses do not match.
	 */
	private final void removeAction(Class<?> clazz) {
		Array<Action> actions = getActions();
		for(int i = 0; i < actions.size; i++) {
			Action action = actions.get(i);
			if(action.getClass().equals(clazz)) {
				actions.removeIndex(i);
				break;
			}
		}
	}

	public void setResetFallingStone(boolean resetFallingStone) {
		this.resetFallingStone = resetFallingStone;
	}

	/**
	 * Arms the timed break in act: once displayTime seconds have passed, the obstacle fades and is
	 * removed.
	 */
	public void setDisplayTime(float displayTime) {
		this.forceDisplayTime = true;
		this.displayTime = displayTime;
	}

}
