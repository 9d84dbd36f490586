package lorvinia.pages.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.LevelPlay.brick;
import static testsupport.LevelPlay.field;
import static testsupport.LevelPlay.near;
import static testsupport.LevelPlay.put;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvinia.configs.Config;
import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.widgets.layers.FurnishingLayerWidget;
import lorvinia.pages.widgets.tiles.BrickChipWidget;
import lorvinia.pages.widgets.tiles.BrickTileWidget;
import lorvinia.pages.widgets.tiles.MonsterWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SavePointWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.pages.widgets.tiles.skins.PsdAnimationTileSkin;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import testsupport.LevelPlay;

/** The rules play rests on, on the map of level 1_1 alone, stepped 1/60 s at a time. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
	/** The role put against the monster's left side, on the same floor. */
	static void against(RoleWidget role, MonsterWidget monster) {
		role.forcePosition(monster.getX() - 30, monster.getY());
	}

	@Test
	public void aSpikeHurtsEvenWhenStompedFromAbove() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		MonsterWidget spike = near(map.logic, "monsters", MonsterWidget.class, 75);
		role.forcePosition(spike.getX(), spike.getY() + 150);
		assertTrue(map.until(() -> role.getLife() == 2, 1));
		assertFalse(spike.isDeath());
		assertTrue(map.called("onLife[2, false]"));
	}

	@Test
	public void aHurtGivesABriefImmunityAGrownRoleShrinksInsteadAndAShieldKills() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		MonsterWidget fast = near(map.logic, "monsters", MonsterWidget.class, 134);
		against(role, fast);
		map.run(0.1f);
		put(role, 3, 2);
		map.run(0.1f);
		against(role, fast);
		map.run(0.1f);
		assertEquals(2, role.getLife());
		put(role, 3, 2);
		map.run(1.5f);
		against(role, fast);
		map.run(0.1f);
		assertEquals(1, role.getLife());
		// The grow item, then a hurt once the immunity is over.
		put(role, 212.2f, 2);
		map.run(0.1f);
		put(role, 7, 2);
		map.run(1.5f);
		assertTrue((Boolean) field(role, "isGrowUp"));
		against(role, fast);
		map.run(1.2f);
		assertEquals(1, role.getLife());
		assertFalse((Boolean) field(role, "isGrowUp"));
		put(role, 211.2f, 2);
		map.run(0.1f);
		assertTrue(role.isInvincible());
		put(role, 7, 2);
		map.run(0.1f);
		against(role, fast);
		map.run(0.1f);
		assertTrue(fast.isDeath());
		assertEquals(1, role.getLife());
	}

	@Test
	public void aMonsterThatLosesTheRoleWalksOnAsBeforeAndTheRoleKillsFromTheMiddleOfItsFeet() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		MonsterWidget chaser = near(map.logic, "monsters", MonsterWidget.class, 107);
		Vector2 force = (Vector2) field(chaser, "force");
		float walk = force.x;
		// Within its listening range on the side it faces it runs at the role, then the role is gone.
		role.forcePosition(chaser.getX() - 300, chaser.getY());
		chaser.checkListener(role);
		assertEquals(-3, force.x, 0);
		role.forcePosition(chaser.getX() - 600, chaser.getY());
		chaser.checkListener(role);
		assertEquals(walk, force.x, 0);
		put(role, 10, 2);
		Rectangle box = role.getCollision().getBoundary(new Rectangle());
		assertEquals(box.x + box.width / 2, role.getKillPoint().x, 0);
		assertEquals(box.y, role.getKillPoint().y, 0);
	}

	@Test
	public void aBodyStillQueuedForDestructionWhenTheMapIsLeftSparesTheNextMap() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		int bodies = map.role.getBody().getWorld().getBodyCount();
		near(map.logic, "monsters", MonsterWidget.class, 75).doDestroy();
		LevelPlay.Map next = new LevelPlay.Map("1_1");
		assertEquals(bodies, next.role.getBody().getWorld().getBodyCount());
	}

	@Test
	public void aDecorationActsOncePerFrameAndABackColourAboveHalfBrightnessIsFilled() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		Object skin = null;
		for (Object layer : (Array<?>) field(map.page.getTmxWidget(), "layers")) {
			if (layer instanceof FurnishingLayerWidget) {
				// The flower of column 15, row 2, on screen at the start.
				skin = field(((TileWidget[][]) field(layer, "tiles"))[15][2], "skin");
			}
		}
		float time = (Float) field(skin, "stateTime");
		map.run(1 / 60f);
		assertEquals(time + 1 / 60f, (Float) field(skin, "stateTime"), 0.001f);
		// A map of the role alone, its backcolor's first byte over 0x7f.
		GameTmxWidget tmx = new GameTmxWidget("maptest/backcolor.tmx", 1280, 720, (OnGameListener) field(map.logic, "onGameListener"));
		assertEquals(Color.valueOf("ff8000ff"), field(tmx, "backcolor"));
	}

	@Test
	public void skinsPlayTheirPassesAfterAStopAndTheSpineTrailIsDrawnWhereAsked() throws Exception {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		// A spring of two 0.3 s passes, played from the start.
		int[] passes = {0};
		AnimateTileSkin spring = new AnimateTileSkin(null, new TileAttr("fs{path:tanhuang,t:0.3,loop:2,play:1}")) {
			@Override
			protected void onAnimationFinished(PsdAnimation drawing) {
				passes[0]++;
			}
		};
		for (int i = 0; i < 90; i++) {
			spring.act(1 / 60f);
		}
		assertEquals(2, passes[0]);
		// A skin of an animation array alone.
		AnimateTileSkin frames = new AnimateTileSkin(MapUtil.translateArray("skins", "role"));
		frames.act(1 / 60f);
		assertEquals(100, frames.getWidth(), 0);
		// The role's skin stopped, then played once: its clock runs and the listener hears the end.
		PsdAnimationTileSkin role = new PsdAnimationTileSkin(MapUtil.translateArray("skins", "role"));
		boolean[] done = {false};
		role.stop();
		float duration = role.playOnce("run", new OnPlayOnceListener() {
			@Override
			public void onComplete(TileWidget tileWidget) {
				done[0] = true;
			}
		});
		role.act(duration + 0.1f);
		Batch batch = map.page.getBatch();
		batch.begin();
		role.draw(batch, 0, 0, 0, 1, 1);
		assertTrue(done[0]);
		// Scaled before any animation, then a trail copy drawn after a step.
		SpineTileSkin walker = new SpineTileSkin("spines/m_walker");
		walker.setScale(1);
		walker.play("daiji");
		walker.act(0.25f);
		walker.drawN(batch, 500, 300, 1);
		batch.end();
		Bone root = ((Skeleton) field(walker, "skeleton")).getRootBone();
		assertEquals(500, root.getWorldX(), 0.01f);
		assertEquals(304, root.getWorldY(), 0.01f);
	}

	/** The role under the brick of column col in row 4 jumps and lands again. */
	static void headButt(LevelPlay.Map map, float col) {
		put(map.role, col, 2);
		map.run(0.2f);
		map.role.jump(true);
		map.run(1.2f);
	}

	@Test
	public void bricksAnswerOnlyAHeadButtFromBelow() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		GameTmxWidget tmx = map.page.getTmxWidget();
		BrickTileWidget hidden = (BrickTileWidget) brick(tmx, 21, 4), plain = (BrickTileWidget) brick(tmx, 22, 4),
				bump = (BrickTileWidget) brick(tmx, 24, 4);
		headButt(map, 22.2f);
		assertFalse(plain.isExplode() || plain.isMoved());
		// From the top of the plain brick over the hidden one: the role falls through it.
		put(role, 22.2f, 5);
		map.run(0.3f);
		role.moveLeft(true);
		map.run(0.6f);
		role.moveLeft(false);
		map.run(0.6f);
		assertTrue(role.getY() < 2 * 64 + 5);
		assertTrue(hidden.isHide());
		headButt(map, 21.2f);
		assertFalse(hidden.isHide());
		// Against the side of the bump brick at its height.
		role.forcePosition(23 * 64 + 10, 4 * 64 + 6);
		role.moveRight(true);
		map.run(0.4f);
		role.moveRight(false);
		assertFalse(bump.isMoved());
		headButt(map, 24.2f);
		assertTrue(bump.isMoved());
	}

	/** A tile of the config's id made as its layer makes it, at (col, row). */
	static <T extends TileWidget> T tile(T tile, String id, int col, int row) {
		tile.initMapAttrs(MapTiledConfig.getInstance().getAttrMap(id), MapTiledConfig.getInstance().getMapTile(id), MapData.getInstance());
		tile.setPosition(col * 64, row * 64);
		return tile;
	}

	@Test
	public void tilesInTheFirstColumnAreSetAsAnyOtherAndARotatedCellTurnsItsBody() {
		new LevelPlay.Map("1_1");
		MapTiledConfig config = MapTiledConfig.getInstance();
		// A bump brick, head-butted: it rises and comes back to its place.
		BrickTileWidget brick = tile(new BrickTileWidget(config.getMapTile("41")), "41", 0, 4);
		brick.moving(true);
		for (int i = 0; i < 30; i++) {
			brick.act(1 / 60f);
		}
		assertEquals(4 * 64, brick.getY(), 0);
		// A rolling stone's round body sits half its radius (64 / 2) in from its corner.
		ObstacleWidget stone = tile(new ObstacleWidget(config.getMapTile("52")), "52", 0, 3);
		assertTrue(stone.getBody().getPosition().epsilonEquals(0.32f, 2.24f, 0.001f));
		// A falling stone breaks and is set back where it hung.
		ObstacleWidget drop = tile(new ObstacleWidget(config.getMapTile("54")), "54", 0, 5);
		drop.getPieces(new Array<BrickChipWidget>());
		for (int i = 0; i < 150; i++) {
			drop.act(1 / 60f);
		}
		assertFalse(drop.isBreak());
		assertTrue(drop.getBody().getPosition().epsilonEquals(0, 3.2f, 0.001f));
		// The trampoline's box (65 wide, the right edge gets a pixel, and 48 high) turned a quarter,
		// its body too.
		TileWidget turned = new TileWidget(config.getMapTile("55"));
		turned.setRotation(new TiledMapTileLayer.Cell().setTile(config.getMapTile("55")).setRotation(TiledMapTileLayer.Cell.ROTATE_90));
		tile(turned, "55", 1, 3);
		assertEquals(48, turned.getCollision().getPolygon().getBoundingRectangle().width, 0.01f);
		ChainShape chain = (ChainShape) turned.getBody().getFixtureList().first().getShape();
		Rectangle box = new Rectangle();
		for (int i = 0; i < chain.getVertexCount(); i++) {
			Vector2 vertex = new Vector2();
			chain.getVertex(i, vertex);
			box = i == 0 ? box.set(vertex.x, vertex.y, 0, 0) : box.merge(vertex);
		}
		assertEquals(0.48f, box.width, 0.001f);
		assertEquals(0.65f, box.height, 0.001f);
	}

	@Test
	public void aOneWayPlatformLetsTheRoleUpFromBelowAndHoldsItFromAbove() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		// Under the platform of row 7 (its top at 464), the role jumps.
		put(role, 179.2f, 6);
		map.run(1 / 60f);
		role.jump(true);
		map.run(1.5f);
		assertEquals(7 * 64 + 16, role.getY(), 3);
		assertEquals(0, role.getBody().getLinearVelocity().y, 0.01f);
		put(role, 179.2f, 10);
		map.run(1.5f);
		assertEquals(7 * 64 + 16, role.getY(), 3);
	}

	@Test
	public void aFallWithoutASavePointRespawnsAtTheStartAndALaterSavePointTurnsTheEarlierOff() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		put(role, 41.5f, 2);
		role.moveRight(true);
		assertTrue(map.until(() -> map.called("onLife[2, true]"), 3));
		role.moveRight(false);
		assertEquals(3 * 64, role.getX(), 1);
		put(role, 12.5f, 2);
		map.run(0.2f);
		SavePointWidget tile = (SavePointWidget) field(map.logic, "savePoint");
		assertTrue(tile.isOn());
		put(role, 38, 2);
		map.run(0.2f);
		assertFalse(tile.isOn());
	}

	@Test
	public void theClockTicksEachWholeSecondOnlyWhileTheMapRunsAndTheClockItemAddsTime() {
		LevelPlay.Map map = new LevelPlay.Map("1_1");
		RoleWidget role = map.role;
		map.times.clear();
		map.run(3);
		assertEquals(3, map.times.size());
		assertEquals(1, map.times.get(0) - map.times.get(1), 0.02f);
		map.page.getTmxWidget().setPause(true);
		float time = role.getGameTime();
		map.run(2);
		assertEquals(time, role.getGameTime(), 0);
		assertEquals(3, map.times.size());
		map.page.getTmxWidget().setPause(false);
		put(role, 209.2f, 2);
		map.run(0.1f);
		assertEquals(time + Config.TIME.getVal() - 0.1f, role.getGameTime(), 0.05f);
	}
}
