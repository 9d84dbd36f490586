/*
 * A collectible diamond that pops upward and then homes in on a target. dropAndMoveTo stores the
 * target and gives the body an upward velocity. act mirrors the body's position each frame, and
 * once the vertical velocity turns negative at the top of the arc, it stops the body and hands it
 * to a Box2dPointLeader aimed at the target's body, which it then advances every frame.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Box2dPointLeader;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.skins.AnimateArrayTileSkin;
import lorvinia.utils.PsdAnimationArray;
import lorvinia.utils.box2d.Box2dWorld;

public class DiamondWidget extends AnimationTileWidget implements MovableWidget {
	/**
	 * Starts true; in this class only the accessors below read or change it.
	 */
	public boolean isNew = true;

	private Box2dPointLeader pointLeader;
	private TileWidget moveTo;

	/**
	 * With no tile given, the constructor builds the looping animation skin, the collision box
	 * sized to it, and the body itself.
	 */
	public DiamondWidget(PsdAnimationArray drawing, float preInertialForce, float inertialForce, float openForce) {
		super(null);
		drawing.setPlayMode(Animation.PlayMode.LOOP);
		skin = new AnimateArrayTileSkin(drawing.setDuration(0.55f));
		collision = new Collision(skin.getWidth(), skin.getHeight());
		body = onCreateBody(collision);

		body.setUserData(this);

		Filter data = onCreateBodyFilterData();
		if (data != null) {
			for (Fixture obj : body.getFixtureList()) {
				obj.setFilterData(data);
			}
		}

		setSize(skin.getWidth(), skin.getHeight());
	}

	/**
	 * 创建碰撞体
	 * @param collision 碰撞区域对象
	 */
	@Override
	protected Body onCreateBody(Collision collision) {
		// Density 1, a gravity scale of 0.45 to lengthen the upward arc, and fixed rotation so the
		// diamond stays upright while it rises and is pulled.
		Body body = null;
		if (collision.getPolygon() != null) {
			/* 多边形碰撞体 */
			body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 16f);
		}
		/* 降低重力 */
		body.setGravityScale(0.45f);
		body.setFixedRotation(true);
		return body;
	}
	
	@Override
	protected Filter onCreateBodyFilterData() {
		/* 钻石的类型及可以发生的碰撞对象的类型设置 */
		Filter data = new Filter();
		/* 钻石之间互相不发生碰撞 */
		data.groupIndex = 0;
		data.categoryBits = 32;
		// Category 32 with mask 4 lets a diamond collide only with fixtures in category 4, which
		// is the category BulletWidget gives its bullets.
		data.maskBits = 4;
		return data;
	}
	
	@Override
	public void act(float delta) {
		if (body != null) {
			Vector2 position = Box2dWorld.metre2pix(body);
			setPosition(position.x, position.y);

			Vector2 velocity = body.getLinearVelocity();
			// The leader is created once, on the first frame the body moves downward; that frame
			// stops the body and skips pointLeader.act, and every later frame advances the leader.
			if (velocity.y < 0 && pointLeader == null) {
				/* 达到最高点，开始飞向目标 */
				body.setLinearVelocity(0, 0);
				pointLeader = new Box2dPointLeader(moveTo.getBody(), body, 10.0f);
			}else if (pointLeader != null) {
				pointLeader.act(delta);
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
		return false;
	}

	@Override
	public void setInDriftSand(SandDriftWidget widget, boolean isIn) {
	}

	@Override
	public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNew() {
		return isNew;
	}

	public void dropAndMoveTo(TileWidget target) {
		// This must be called before the body first moves downward, because act reads moveTo at
		// that moment to build the leader.
		moveTo = target;
		// An upward 7 under gravity scale 0.45 gives a short rise, and act switches to homing when
		// the rise ends.
		body.setLinearVelocity(0, 7.0f);
	}

	@Override
	public boolean doAction(Rectangle viewInPixel) {
		// Always true; the flight is handled in act.
		return true;
	}
	
	/**
	 * Collisions leave the diamond's state unchanged.
	 */
	@Override
	public void updateCollision(MovableWidget current, TileWidget target, Direction direction, boolean isCollision) {
	}
}
