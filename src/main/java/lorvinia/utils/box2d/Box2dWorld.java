/*
 * Wraps one static Box2D World as a static API: init creates it, act steps it, and the factories
 * build bodies and joints in it from pixel-space shapes. Coordinates are converted at 100 pixels
 * per metre. Removals queued with destroy or addAction run after the next step, when the world is
 * not locked. Several methods write into shared static vectors and return them, so their results
 * are overwritten by the next call.
 */
package lorvinia.utils.box2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;

import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;

public class Box2dWorld {
	/**
	 * <br>距离换算 世界用米衡量，显示用像素。
	 */
	public final static float pixelToMetre = 0.01f;
	/**
	 * Reciprocal of pixelToMetre: 250 px is 2.5 m, and 2.5 m is 250 px.
	 */
	public final static float metreToPixel = 100f;
	/**
	 * Null until init; almost every method dereferences it, so init must come first.
	 */
	private static World world;
	/**
	 * Scratch vector returned by metre2pix(Body) and reused by createCircleBody, so a returned
	 * value changes on the next such call.
	 */
	private static Vector2 temp = new Vector2();
	//debug
	private static Box2DDebugRenderer1 box2dDebugRenderer = new Box2DDebugRenderer1();

	/**
	 * Both counts are passed to every step in act; velocity iterations come first in the call.
	 */
	private static int positionIterations = 1;
	private static int velocityIterations = 1;
	/**
	 * Deferred work run once after the next step, in insertion order, then cleared.
	 */
	private static final Array<Runnable> actions = new Array<Runnable>();
	/**
	 * Shared result of getContactPoint.
	 */
	private static Vector2 contactV2 = new Vector2();

	private Box2dWorld() {
		
	}
	
	public static final void init(Vector2 gravity) {
		// Re-init disposes the previous native world, so bodies and joints from it must not be
		// used afterwards: destroys still queued for them are dropped.
		if (world != null) world.dispose();
		actions.clear();
		// The second argument false disables sleeping, so every body is simulated on every step.
		world = new World(gravity, false);
		// Lets the debug renderer draw metre positions at pixel scale.
		box2dDebugRenderer.setScale(metreToPixel);
	}

	public static final void setContactListener(ContactListener listener) {
		// Replaces any previous listener on the current world.
		world.setContactListener(listener);
	}

	// 2个是否接触
	public static final boolean isContact(Body a, Body b) {
		boolean isContact = false;
		// Either body may be fixture A or B of the contact. Returns false when no touching contact
		// pairs them: a contact also exists while only the bounding boxes overlap.
		for (Contact contact : world.getContactList()) {
			Fixture fixtureA = contact.getFixtureA();
			Fixture fixtureB = contact.getFixtureB();
			Body bodyA = fixtureA.getBody();
			// Skips contacts whose first body is neither argument before reading the second body.
			if (!(bodyA.equals(a) || bodyA.equals(b))) {
				continue;
			}
			Body bodyB = fixtureB.getBody();
			if ((bodyB.equals(b) || bodyB.equals(a)) && contact.isTouching()) {
				isContact = true;
				break;
			}
		}
		return isContact;
	}
	
	/**
	 * Steps, then drains the queue. An exception is only printed; if an action throws, the clear
	 * is skipped and all queued actions, including those already run, run again on the next call.
	 * The return value is always false.
	 */
	public static boolean act(final float delta) {
		try {
			world.step(delta, velocityIterations, positionIterations);
			// Runs after the step has finished, when Box2D permits destroying bodies.
			for (final Runnable action: actions) {
				action.run();
			}
			actions.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Deferred so it can be called during a step or a contact callback.
	 */
	public static final void destroy(final Body body) {
		if (body == null) return;
		addAction(new Runnable(){
			@Override
			public void run() {
				// Checked again at run time, since init may have replaced the world before the
				// action runs.
				if (world == null || body == null) return;
				try {
					world.destroyBody(body);
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 立刻销毁
	 */
	public static final void destroyNow(final Body body) {
		if (body == null) return;
		// Immediate destroy; Box2D rejects this while the world is locked during a step or contact
		// callback.
		world.destroyBody(body);
	}
	
	public static final void destroy(final Joint joint) {
		if (joint == null) return;
		// Unlike bodies, joints are destroyed at once rather than queued.
		world.destroyJoint(joint);
	}
	
	/**
	 * 角色需要固定角度，不按照物理的角度旋转
	 */
	public static final Body createCircleBody(Circle circle, BodyType bodyType, float density, float friction) {
		CircleShape s = new CircleShape();
		// Halves the given radius before converting: radius 40 px becomes 20 px, then 0.2 m.
		s.setRadius(pix2metre(circle.radius / 2));
		// The circle's position is baked into the shape, as a polygon's is; the body itself is
		// created at the origin.
		s.setPosition(pix2metre(temp.set(circle.x, circle.y)));
		
		BodyDef def = new BodyDef();
		def.type = bodyType;
		Body body = world.createBody(def);
		body.createFixture(createFixtureDef(s, density, friction));
		body.setFixedRotation(true);
		// The fixture keeps its own copy of the shape, so the native shape can be freed here.
		s.dispose();
		
		return body;
	}
	
	/**
	 * 角色需要固定角度，不按照物理的角度旋转
	 * 参数为rect,创建多边形的body
	 */
	public static final Body createPolygonBody(Rectangle rect, BodyType bodyType, float density, float friction) {
		Polygon poly = MapUtil.createPolygon(rect);
		return createPolygonBody(poly, bodyType, density, friction);
	}

	/**
	 * 角色需要固定角度，不按照物理的角度旋转
	 */
	public static final Body createPolygonBody(Polygon polygon, BodyType bodyType, float density, float friction) {
		PolygonShape s = new PolygonShape();
		// Transformed vertices bake the polygon's position, rotation and scale into the shape; the
		// body stays at the origin.
		float[] vertices = polygon.getTransformedVertices();
		float[] out = new float[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			out[i] = Box2dWorld.pix2metre(vertices[i]);
		}
		s.set(out);
		
		BodyDef def = new BodyDef();
		def.type = bodyType;
		Body body = world.createBody(def);
		body.createFixture(createFixtureDef(s, density, friction));
		body.setFixedRotation(true);
		s.dispose();
		
		return body;
	}
	
	/**
	 * 这个弹性弧度是 ground之间的弹力，比如两个地板接触之间的弹力，外加摩擦力
	 */
	public static final Body createPolygonBody(Polygon polygon, BodyType bodyType, float density, float friction, float restitution) {
		PolygonShape s = new PolygonShape();
		float[] vertices = polygon.getTransformedVertices();
		float[] out = new float[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			out[i] = Box2dWorld.pix2metre(vertices[i]);
		}
		s.set(out);
		
		BodyDef def = new BodyDef();
		def.type = bodyType;
		Body body = world.createBody(def);
		body.createFixture(createFixtureDef(s, density, friction, restitution));
		body.setFixedRotation(true);
		s.dispose();
		
		return body;
	}
	
	public static final Body createChainBody(Polyline polyline, BodyType bodyType, float density, float friction) {
		// A polyline gives an open chain; its ends are not joined.
		float[] vertices = polyline.getTransformedVertices();
		float[] out = new float[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			out[i] = Box2dWorld.pix2metre(vertices[i]);
		}
		return createChainBody(out, bodyType, density, friction);
	}
	
	public static final Body createChainBody(Polygon polygon, BodyType bodyType, float density, float friction) {
		float[] vertices = polygon.getTransformedVertices();
		// Two extra floats repeat the first vertex: a rectangle's 8 floats become 10, the last
		// pair equal to the first.
		float[] out = new float[vertices.length + 2];
		for(int i = 0; i < vertices.length; i++) {
			out[i] = Box2dWorld.pix2metre(vertices[i]);
		}
		// chain要首尾相连
		out[vertices.length] = Box2dWorld.pix2metre(vertices[0]);
		out[vertices.length + 1] = Box2dWorld.pix2metre(vertices[1]);
		
		return createChainBody(out, bodyType, density, friction);
	}
	
	private static final Body createChainBody(float[] ver, BodyType bodyType, float density, float friction) {
		ChainShape s = new ChainShape();
		s.createChain(ver);
		
		BodyDef def = new BodyDef();
		def.type = bodyType;
		Body body = world.createBody(def);
		// A chain shape has no area, so the density gives the body no mass.
		body.createFixture(createFixtureDef(s, density, friction));
		body.setFixedRotation(true);
		s.dispose();
		
		return body;
	}
	
	/**
	 * 参数为rect,创建chain的body
	 */
	public static final Body createChainBody(Rectangle rect, BodyType bodyType, float density, float friction) {
		Polygon poly = MapUtil.createPolygon(rect);
		return createChainBody(poly, bodyType, density, friction);
	}
	
	/**
	 * Sensor fixtures report contacts to the listener but produce no collision response.
	 */
	public static final Body createSensorBody(Polygon polygon, BodyType bodyType, float density, float friction) {
		float[] vertices = polygon.getTransformedVertices();
		float[] out = new float[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			out[i] = Box2dWorld.pix2metre(vertices[i]);
		}

		return createSensorBody(out, bodyType, density, friction);
	}
	
	private static final Body createSensorBody(float[] ver, BodyType bodyType, float density, float friction) {
		PolygonShape s = new PolygonShape();
		s.set(ver);
		
		BodyDef def = new BodyDef();
		def.type = bodyType;
		Body body = world.createBody(def);
		FixtureDef fixtureDef = createFixtureDef(s, density, friction);
		// Overrides the false set by createFixtureDef.
		fixtureDef.isSensor = true;
		body.createFixture(fixtureDef);
		body.setFixedRotation(true);
		s.dispose();
		
		return body;
	}
	
	/**
	 * 弹性为0
	 */
	private static final FixtureDef createFixtureDef(Shape shape, float density, float friction) {
		// Restitution 0 means no bounce.
		return createFixtureDef(shape, density, friction, 0f);
	}
	
	/**
		这个弹性弧度是 ground之间的弹力，比如两个地板接触之间的弹力，外加摩擦力
	*/
	private static final FixtureDef createFixtureDef(Shape shape, float density, float friction, float restitution) {
		FixtureDef fixture = new FixtureDef();
		fixture.density = density;
		fixture.friction = friction;
		fixture.restitution = restitution;
		fixture.isSensor = false;
		fixture.shape = shape;
		return fixture;
	}
	
	/**
	 * 滑动关节
	 */
	public static final Joint prismaticJoint(Body b1, Body b2) {
		PrismaticJointDef def = new PrismaticJointDef();
		// Joined bodies can still collide. With default settings the slide axis is bodyA's local x
		// axis, with anchors at each body's origin.
		def.collideConnected = true;
		def.bodyA = b1;
		def.bodyB = b2;
		// No limits are given, so none is enabled: limits of 0 and 0 would hold the bodies still.
		def.enableLimit = false;
		return world.createJoint(def);
	}
	
	/**
	 * b2的角度无法旋转，根据weldPoint来设置位置
	 */
	public static final WeldJoint weldJoint(Body b1, Body b2, Vector2 weldPoint) {
		WeldJointDef def = new WeldJointDef();
		// initialize takes weldPoint in world metres and computes both local anchors and the
		// reference angle from the bodies' current poses.
		def.initialize(b1, b2, weldPoint);
		WeldJoint weldJoint = (WeldJoint)world.createJoint(def);
		return weldJoint;
	}
	
	/**
	 * 想象成一根木棍，分别在2个body分别拿着木棍做运动
	 */
	public static final Joint distanceJoint(Body b1, Body b2, float distance) {
		DistanceJointDef def = new DistanceJointDef();
		def.bodyA = b1;
		def.bodyB = b2;
		// Length is in metres, between the two body origins (the default local anchors); the
		// joined bodies do not collide.
		def.length = distance;
		def.collideConnected = false;
		return world.createJoint(def);
	}
	
	/**
	 * 鼠标既视
	 * b1：鼠标宿主，由他创建该关节，关系：b2 跟随 b1的过程当中
	 */
	public static final MouseJoint mouseJoint(Body b1, Body b2, float maxForce) {
		MouseJointDef def = new MouseJointDef();
		def.bodyA = b1;
		def.bodyB = b2;
		def.maxForce = maxForce;
		def.collideConnected = false;
		// Target starts at b1's position; b2 is pulled toward it with at most maxForce until the
		// caller moves the target.
		def.target.set(b1.getPosition());
		MouseJoint joint = (MouseJoint)world.createJoint(def);
		return joint;
	}
	
	/**
	 * 像素转换米
	 */
	public static final Vector2 pix2metre(Vector2 p) {
		// Converts in place and returns the same vector.
		p.x = pix2metre(p.x);
		p.y = pix2metre(p.y);
		return p;
	}
	
	/**
	 * 像素转换米
	 */
	public static final float pix2metre(float i) {
		// Multiplies by 0.01: 250 px gives 2.5 m.
		return i * pixelToMetre;
	}
	
	/**
	 * 米转换像素
	 */
	public static final float metre2pix(float i) {
		return i * metreToPixel;
	}
	
	/**
	 * 米转换像素
	 */
	public static final Vector2 metre2pix(Body body) {
		// Returns the shared temp vector; copy it before calling again.
		return metre2pix(body, temp);
	}
	
	/**
	 * 米转换像素
	 * 通过返回的v2获取 body 的xy
	 */
	public static final Vector2 metre2pix(Body body, Vector2 localPoint) {
		Vector2 v2 = body.getPosition();
		// Copies the body's origin (metres) into the given vector, leaving the body's own vector
		// untouched, then converts it in place.
		localPoint.set(v2);
		return metre2pix(localPoint);
	}
	
	/**
	 * 米转换像素
	 */
	public static final Vector2 metre2pix(Vector2 p) {
		p.x = metre2pix(p.x);
		p.y = metre2pix(p.y);
		return p;
	}
	
	/**
	 * 接触点（像素）
	 * 返回值是共享对象，使用时可能需要新建对象
	 */
	public static final Vector2 getContactPoint(Contact contact) {
		WorldManifold worldManifold = contact.getWorldManifold();
		// Averages all contact points: (0.1, 0) and (0.3, 0) give (0.2, 0) m, then (20, 0) px.
		for (int i = 0; i < worldManifold.getNumberOfContactPoints(); i++) {
			Vector2 v2 = worldManifold.getPoints()[i];
			if (i == 0) {
				contactV2.set(v2.x, v2.y);
			}else {
				contactV2.add(v2.x, v2.y);
			}
		}
		
		contactV2.x /= worldManifold.getNumberOfContactPoints();
		contactV2.y /= worldManifold.getNumberOfContactPoints();
		
		contactV2.x = metre2pix(contactV2.x);
		contactV2.y = metre2pix(contactV2.y);
		
		return contactV2;
	}
	
	public static final void draw(Batch batch, Matrix4 projectionMatrix, Matrix4 centerMatrix) {
		// Ends the batch so the debug renderer can draw, then restarts it; the batch must already
		// be begun when this is called.
		if (DebugUtils.debugBox2d) {
			batch.end();
			box2dDebugRenderer.render(world, projectionMatrix, centerMatrix);
			batch.begin();
		}
	}

	public static final void addAction(Runnable act) {
		// Runs after the next world step in act, not immediately.
		actions.add(act);
	}
}
