/*
 * Platform tile whose behaviour comes from the "ladder" attributes drop, hover, disappear and
 * reset. A drop platform has a dynamic body and sinks under light gravity while a RoleWidget
 * touches it. When contact ends it stops, and with reset but no hover a road leader carries it
 * back to the origin captured on first positioning. A disappearing platform hides after a delay
 * and, with reset, shows again later; while hidden it is not drawn and isThrough lets everything
 * pass. setRouting adds a route that moves it along a polyline, and act copies the body position
 * back into the actor.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Box2dRoadLeader;
import lorvinia.pages.models.Box2dRoute;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.AnimateArrayTileSkin;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimationArray;
import lorvinia.utils.box2d.Box2dWorld;

public class LadderWidget extends TileWidget implements MovableWidget {
	private Box2dRoadLeader roadLeader;
	private Box2dRoute route;
	private MapData mapData;
	private float speed;
	private float routeDelay;
	private boolean drop, hover, disappear, reset, droping, isShowing;
	private float disappearDelay, resetDelay;
	private Vector2 origin;
	
	public LadderWidget( TiledMapTile tile) {
		super(tile);
	}

	@Override
	protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
		super.onInitAttrMap(tileAttrMap, mapTile, mapInfo);
		this.mapData = mapInfo;
		// speed, default 1, drives the route, the return leader and the initial drop velocity.
		speed = tileAttrMap.get("speed", Float.class, 1f);
		routeDelay = tileAttrMap.get("routeDelay", Float.class, 0f);
		// Flags depend only on key presence; each delay, default 1 s, is read only when its flag
		// is set.
		TileAttr ladder = tileAttrMap.getAttr("ladder");
		drop = ladder.has("drop");
		hover = ladder.has("hover");
		disappear = ladder.has("disappear");
		if (disappear) {
			disappearDelay = ladder.get("disappear.delay", Float.class, 1f);
		}
		reset = ladder.has("reset");
		if (reset) {
			this.resetDelay = ladder.get("reset.delay", Float.class, 1f);
		}
		isShowing = true;
	}

	@Override
	protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile tile, MapData mapData) {
		if (this.tile != null) {

			// With a skin attribute a looping animation array runs at 0.5 s; otherwise the tile
			// texture is drawn, flipped by fx and fy.
			if (tileAttrMap.has("skin")) {
				TileAttr skinAttr = tileAttrMap.getAttr("skin");
				PsdAnimationArray psdAnimationArray = MapUtil.translateArray("skins", "ob8");
				
				psdAnimationArray.setPlayMode(Animation.PlayMode.LOOP);
				this.skin = new AnimateArrayTileSkin(
						psdAnimationArray.setDuration(0.5f));

				System.out.println("oid w" + ": " + id);
			} else {
				TextureTileSkin textureTileSkin = new TextureTileSkin(this.tile);
				textureTileSkin.setFlip(fx, fy);
				this.skin = textureTileSkin;
			}
		}
	}

	@Override
	protected Filter onCreateBodyFilterData() {
		Filter filter = new Filter();
		filter.groupIndex = 0;
		filter.categoryBits = 0x0004;// 自定义碰撞种类，地板
		// Mask 0x0028 covers category 0x0008 and the item category 0x0020, matching ItemWidget's
		// mask of 0x0004.
		filter.maskBits = 0x0008 | 0x0020;// 能产生碰撞的种类
		return filter;
	}

	@Override
	protected Body onCreateBody(Collision collision) {
		// Drop platforms need a dynamic body so gravity can move them; gravity stays zero until
		// addContacts sets it. Other platforms are kinematic and move only by velocity.
		if (drop) {
			this.body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 1);
			body.setGravityScale(0f);
			this.body.setFixedRotation(true);
		} else {
			this.body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 0, 1);
			body.setGravityScale(0f);
			this.body.setFixedRotation(true);
		}
		return this.body;
	}

	@Override
	public void act(float delta) {
		if (route != null) {
			route.act(delta, this);
		}
		if (roadLeader != null) {
			// A finished return trip clears the leader and the dropping state.
			if (roadLeader.act(delta, this)) {
				roadLeader = null;
				droping= false;
			}
		}
		if (droping) {

		}

		Vector2 pos = Box2dWorld.metre2pix(body);
		setPosition(pos.x, pos.y);

		// Only animated skins need stepping each frame.
		if (this.skin instanceof AnimateArrayTileSkin) {
			this.skin.act(delta);
		}

		super.act(delta);
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		
		// The origin is taken once, from the collision boundary, the first time x and y are both
		// non-zero; a platform at x = 0 or y = 0 never records one.
		if (getX() != 0 && getY() != 0 && reset && origin == null) {
			this.collision.getBoundary(tempRect);
			origin = new Vector2(tempRect.x, tempRect.y);
		}
	}

	/**
	 * Contact loss matters only while dropping: the body stops, and a return trip starts when
	 * reset is on, hover is off and no leader is running.
	 */
	public final void removeContacts(TileWidget tile) {
		if (tile instanceof RoleWidget) {
			if (droping) {
				droping = false;
				body.setGravityScale(0f);
				body.setLinearVelocity(0, 0);

				if (!hover && reset && roadLeader == null) {
					roadLeader = new Box2dRoadLeader(this, origin, speed);
				}
			}
		}
	}

	public final void addContacts(TileWidget tile) {
		if (tile instanceof RoleWidget) {
			// Drop takes priority over disappear, so a platform with both never hides; dropping
			// starts at -speed (e.g. -1) under gravity 0.3 and cancels any return trip.
			if (drop) {
				droping = true;
				body.setGravityScale(0.3f);
				body.setLinearVelocity(0, -speed);
				roadLeader = null;
			}

			else if (disappear) {
				// Each contact schedules its own hide; the sound plays only if still showing, so
				// overlapping hides stay silent, and with reset a second delay shows the platform
				// again.
				addAction(Actions.delay(disappearDelay, new Action() {
					@Override
					public boolean act(float delta) {
						if (isShowing) {
							SoundUtil.playSound("sounds/woodHide");
						}
						isShowing = false;
						if (reset) {
							addAction(Actions.delay(resetDelay, new Action() {
								@Override
								public boolean act(float delta) {
									isShowing = true;
									return true;
								};
							}));
						}
						return true;
					}
				}));
			}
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
		// Only a route counts as moving; dropping and return trips do not.
		return route != null;
	}

	public final Box2dRoute getRoute() {
		return route;
	}

	@Override
	public boolean isThrough(MovableWidget moveableWidget, Direction dir) {
		// Blocks only while showing, only in the bottom direction and only for movers that are
		// neither bullets nor items.
		return !isShowing || moveableWidget instanceof BulletWidget || moveableWidget instanceof ItemWidget || dir != Direction.bottom;
	}

	@Override
	public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
		this.route = new Box2dRoute(polyline, mapObject, mapData, speed, routeDelay);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isShowing) {
			super.draw(batch, parentAlpha);
		}
	}

	@Override
	protected void onDrawDebug(Batch batch, float parentAlpha) {
		super.onDrawDebug(batch, parentAlpha);
		if (!DebugUtils.debug) {
			return;
		}
		// Draws the route and a tile-sized box at its target.
		if (route != null && route.getPolyline() != null) {
			DebugUtils.draw(batch, route.getPolyline(), Color.WHITE);
			if(route.getTo() != null) {
				tempRect.setSize(this.mapData.getTileWidth(), this.mapData.getTileHeight());
				tempRect.setPosition(route.getTo().x, route.getTo().y);
				DebugUtils.draw(batch, tempRect, Color.WHITE);
			}
		}
	}

	public final boolean isShowing() {
		return isShowing;
	}

	public boolean isHover() {
		return hover;
	}

	public boolean isDrop() {
		return drop;
	}

	public boolean isDisappear() {
		return disappear;
	}

	@Override
	public boolean doAction(Rectangle viewBounds) {
		return true;
	}

	@Override
	public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {
		
	}
}
