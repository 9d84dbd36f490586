/*
 * Robolectric tests of single game classes, each run after a bare application is started and user
 * data is loaded. They cover timer actions on the role, spine texture sharing, the online diamond
 * countdown, tile collision shapes, box2d bodies and joints, the map camera, tile attribute
 * parsing, radial sprite mirroring, the pager's batch transform, polygon filling and the map
 * loader. The act helper steps an actor's actions by hand without a stage, so each test controls
 * time exactly.
 */
package lorvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.actions.RoleJumpingTimerCounter;
import lorvinia.actions.RoleSpeedTimerCounter;
import lorvinia.models.Direction;
import lorvinia.models.Line;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import lorvinia.utils.ConfigTmxMapLoader;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.RadialSpriteActor;
import lorvinia.utils.ViewPager;
import lorvinia.utils.box2d.Box2dWorld;
import psd.lg0311.utils.DecryptFileHandle;
import psd.lg0311.widget.SpineWidget;
import psd.utils.Storage;
import testsupport.TestLauncher;

@RunWith(RobolectricTestRunner.class)
public class GameClassesTest {
	@Before
	public void start() {
		// The empty adapter starts the backend with no game logic, so classes that need files,
		// textures or an app context can be built.
		TestLauncher.start(new ApplicationAdapter() {
		});
		UserData.load();
	}

	private static void act(Actor actor, float delta) {
		// Iterating a copy lets finished actions (act returned true) be removed inside the loop.
		for (Action action : new Array<Action>(actor.getActions())) {
			if (action.act(delta)) {
				actor.removeAction(action);
			}
		}
	}

	@Test
	public void timerCounterPickedUpAgainRestartsByClass() {
		final int[] ends = new int[2];
		RoleWidget role = new RoleWidget(null, null, null);
		role.timerCounter(RoleSpeedTimerCounter.class, 1, () -> ends[0]++);
		role.timerCounter(RoleJumpingTimerCounter.class, 1, () -> ends[1]++);
		// At 0.6 s the speed timer is requested again. At 1.2 s the jump timer has ended, but the
		// speed timer restarted at 0.6 s has not. 0.5 s later (1.1 s after the restart) it ends,
		// and no actions remain, so the second request replaced the first rather than adding a
		// second timer.
		act(role, 0.6f);
		role.timerCounter(RoleSpeedTimerCounter.class, 1, () -> ends[0]++);
		act(role, 0.6f);
		assertEquals(0, ends[0]);
		assertEquals(1, ends[1]);
		act(role, 0.5f);
		assertEquals(1, ends[0]);
		assertEquals(0, role.getActions().size);
	}

	@Test
	public void spineWidgetsAndSkinsOfOneJsonShareTheFirstAtlas() {
		DecryptFileHandle.setDecryptCode("encipher code");
		new SpineWidget("spines/gth.json", "spines/gth.atlas");
		// Managed textures after the first widget; a second widget of the same json adds none.
		int textures = Texture.getNumManagedTextures();
		new SpineWidget("spines/gth.json", "spines/gth.atlas");
		assertEquals(textures, Texture.getNumManagedTextures());
		new SpineTileSkin("spines/gth");
		new SpineTileSkin("spines/gth");
		// The two skins together add exactly one texture.
		assertEquals(textures + 1, Texture.getNumManagedTextures());
		DecryptFileHandle.setDecryptCode(null);
	}

	@Test
	public void onlineTimerDrivesCountdownAndStopsOnTrue() {
		// Today's date with count 1, then a claimed reward and a status update, so a countdown
		// with a start value is running.
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_TIME, new SimpleDateFormat("yy/MM/dd").format(new Date()));
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_COUNT, 1);
		OnlineDiamond.saveReceiveReward();
		OnlineDiamond.updateStatus();
		int start = OnlineDiamond.getTimeInt();
		final int[] asked = new int[1];
		Actor actor = new Actor();
		actor.addAction(new OnlineDiamondTimer(() -> ++asked[0] == 2));
		// Six steps of 0.5 s make 3 s. The callback is asked at the 1 s and 2 s ticks, returns
		// true the second time and the action is removed, so the time drops by 2.
		for (int i = 0; i < 6; i++) {
			act(actor, 0.5f);
		}
		assertEquals(2, asked[0]);
		assertEquals(0, actor.getActions().size);
		assertEquals(start - 2, OnlineDiamond.getTimeInt());
	}

	@Test
	public void circleCollisionsOfOneTileAreFlippedCopiesOfTheirMapObject() {
		TiledMap map = new ConfigTmxMapLoader().load("maptest/tiles.tmx");
		TiledMapTile tile = map.getTileSets().getTile(1);
		// Entry 1 of the tile's collision shapes is the circle, as the loader test checks.
		MapObject circle = (MapObject) tile.getProperties().get("collision", Array.class).get(1);
		MapData data = new MapData(map, 64, 32);
		Collision first = new Collision(tile, circle, data);
		first.setPosition(100, 200);
		Collision second = new Collision(tile, circle, data);
		// The 8 wide circle at 16, 16 of a 32 high tile: flipped as a rectangle is, 32 - (16 + 8).
		assertEquals(new Vector2(16, 8), second.getOffset());
		// Position 100, 200 plus offset 16, 8 gives 116, 208; setPosition on first left second's
		// offset unchanged.
		assertEquals(new Rectangle(116, 208, 8, 8), first.getBoundary(new Rectangle()));
	}

	@Test
	public void aDownwardLineMeetsOnlyThePolygonEdgesItCrosses() {
		Collision collision = new Collision();
		// A slope from 0, 60 up to 50, 100, then a flat top to 100, 100.
		collision.getPolygon().setVertices(new float[] { 0, 0, 0, 60, 50, 100, 100, 100, 100, 0 });
		Line line = new Line();
		// A vertical line at x = 80 from y = 200 down to -50 also crosses the closing bottom edge
		// at y = 0, yet the intersection kept is the top edge at 100.
		line.set(80, 200, 80, -50);
		collision.intersectLines(line, Direction.bottom);
		assertEquals(100, line.intersection.y, 0.01f);
	}

	@Test
	public void circleBodiesSitAtTheirCircleTouchOnlyWhenTheShapesMeetAndASliderSlides() {
		Box2dWorld.init(new Vector2());
		Body placed = Box2dWorld.createCircleBody(new Circle(300, 400, 20), BodyType.DynamicBody, 1, 0);
		// Centre 300, 400 in pixels lands at 3, 4 in body units, a scale of 100.
		assertTrue(placed.getFixtureList().first().testPoint(3, 4));
		// Circles of 1 m at 0, 0 and 1.6, 1.6: their boxes overlap, the circles do not.
		Body a = Box2dWorld.createCircleBody(new Circle(0, 0, 200), BodyType.DynamicBody, 1, 0);
		Body b = Box2dWorld.createCircleBody(new Circle(0, 0, 200), BodyType.DynamicBody, 1, 0);
		b.setTransform(1.6f, 1.6f, 0);
		// A world step updates contacts before isContact is read. The centres are about 2.26 m
		// apart, more than the 2 m of two 1 m radii; at 1.6, 0 they are 1.6 m apart and touch.
		Box2dWorld.act(1 / 60f);
		assertFalse(Box2dWorld.isContact(a, b));
		b.setTransform(1.6f, 0, 0);
		Box2dWorld.act(1 / 60f);
		assertTrue(Box2dWorld.isContact(a, b));
		Body rail = Box2dWorld.createCircleBody(new Circle(0, 0, 20), BodyType.StaticBody, 1, 0);
		Body slider = Box2dWorld.createCircleBody(new Circle(0, 0, 20), BodyType.DynamicBody, 1, 0);
		rail.setTransform(10, 0, 0);
		slider.setTransform(13, 0, 0);
		Box2dWorld.prismaticJoint(rail, slider);
		// 30 steps of 1/60 s make 0.5 s at 1 unit/s, so x goes from 13 to 13.5; the joint lets the
		// slider keep moving along x.
		slider.setLinearVelocity(1, 0);
		for (int i = 0; i < 30; i++) {
			Box2dWorld.act(1 / 60f);
		}
		assertEquals(13.5f, slider.getPosition().x, 0.05f);
	}

	@Test
	public void theMapCameraKeepsAJumpAndFractionalMovesUntilTheNextTarget() {
		TiledMap map = new TiledMap();
		map.getProperties().put("width", 100);
		map.getProperties().put("height", 20);
		map.getProperties().put("tilewidth", 64);
		map.getProperties().put("tileheight", 64);
		// 100 x 64 by 20 x 64 tiles make a 6400 x 1280 map, viewed 1280 x 720.
		MapData data = new MapData(map, 1280, 720);
		Vector3 translation = new Vector3();
		data.setCenter(2000, 360, false);
		data.act(1 / 60f);
		// Centre 2000 minus half the 1280 width gives a left edge of 1360, so the translation is
		// -1360.
		assertEquals(-1360, data.getTranslation().getTranslation(translation).x, 0);
		data.setPosition(500, 0);
		data.act(1 / 60f);
		assertEquals(-500, data.getTranslation().getTranslation(translation).x, 0);
		data.move(-0.5f, 0);
		data.move(-0.5f, 0);
		// Two half-pixel moves add up to one pixel instead of being dropped: translation -501 at
		// once, and view x 501 after act.
		assertEquals(-501, data.getTranslation().getTranslation(translation).x, 0);
		data.act(1 / 60f);
		assertEquals(501, data.getViewBounds().x, 0);
	}

	@Test
	public void tileAttributesPastAMalformedValueAreAllKept() {
		MapProperties properties = new MapProperties();
		properties.put("id", "7");
		properties.put("a", "x{k:1");
		properties.put("b", "y{k:");
		TileAttrMap attrs = new TileAttrMap(properties);
		// All three entries are kept, even though "a" and "b" have unclosed braces; b's unfinished
		// value reads as "".
		assertEquals(3, attrs.size());
		assertEquals("1", attrs.get("a.x.k", String.class));
		assertEquals("", attrs.get("b.y.k", String.class));
	}

	@Test
	public void aRadialCoverMirrorsOnANegativeSizeAndTurnsBackOnAPositiveOne() {
		final float[] maxX = new float[1];
		SpriteBatch batch = new SpriteBatch() {
			@Override
			public void draw(Texture texture, float[] vertices, int offset, int count) {
				// Reset per draw call, so maxX holds only the last draw. SpriteBatch vertices are
				// 5 floats each, with x first.
				maxX[0] = -Float.MAX_VALUE;
				for (int i = offset; i < offset + count; i += 5) {
					maxX[0] = Math.max(maxX[0], vertices[i]);
				}
			}
		};
		TextureRegion region = new TextureRegion(new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888)));
		RadialSpriteActor mirroredFirst = new RadialSpriteActor(region), plainFirst = new RadialSpriteActor(region);
		// Width -100 draws mirrored, with every x at or below 0, and a later positive width draws
		// to the right again. The plain-first actor mirrors too, so the order does not matter.
		mirroredFirst.draw(batch, 0, 0, -100, 100, -90);
		assertTrue(maxX[0] <= 0);
		mirroredFirst.draw(batch, 0, 0, 100, 100, -90);
		assertTrue(maxX[0] > 0);
		plainFirst.draw(batch, 0, 0, 100, 100, -90);
		plainFirst.draw(batch, 0, 0, -100, 100, -90);
		assertTrue(maxX[0] <= 0);
	}

	@Test
	public void aPagerGivesTheBatchBackUntransformed() {
		SpriteBatch batch = new SpriteBatch();
		Stage stage = new Stage(new ScreenViewport(), batch);
		Actor pages = new Actor();
		pages.setSize(400, 100);
		ViewPager pager = new ViewPager(pages, null);
		pager.setBounds(100, 50, 200, 100);
		stage.addActor(pager);
		batch.begin();
		pager.draw(batch, 1);
		batch.end();
		// After the pager draws, the batch transform's translation is back at zero.
		assertEquals(new Vector3(), batch.getTransformMatrix().getTranslation(new Vector3()));
	}

	@Test
	public void aPolygonCanBeFilled() {
		SpriteBatch batch = new SpriteBatch();
		// No assertion: the test passes if filling does not throw.
		DebugUtils.fill(batch, new Polygon(new float[] { 0, 0, 10, 0, 10, 10, 0, 10 }), Color.RED);
	}

	@Test
	public void mapLoaderKeepsTileShapesUnflippedCirclesAndStringProperties() {
		TiledMap map = new ConfigTmxMapLoader().load("maptest/tiles.tmx");
		TiledMapTile tile = map.getTileSets().getTile(1);
		// Properties stay strings: speed is "5", not a number.
		assertEquals("5", tile.getProperties().get("speed"));
		Array<MapObject> collision = tile.getProperties().get("collision", Array.class);
		// The loader leaves y at 4; the flip seen in the Collision test happens in Collision.
		assertEquals(4, ((RectangleMapObject) collision.get(0)).getRectangle().y, 0);
		assertTrue(collision.get(1) instanceof CircleMapObject);
	}
}
