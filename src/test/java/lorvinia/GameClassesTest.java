package lorvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.actions.RoleJumpingTimerCounter;
import lorvinia.actions.RoleSpeedTimerCounter;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import lorvinia.utils.ConfigTmxMapLoader;
import psd.lg0311.utils.DecryptFileHandle;
import psd.lg0311.widget.SpineWidget;
import psd.utils.Storage;
import testsupport.TestLauncher;

@RunWith(RobolectricTestRunner.class)
public class GameClassesTest {
	@Before
	public void start() {
		TestLauncher.start(new ApplicationAdapter() {
		});
		UserData.load();
	}

	private static void act(Actor actor, float delta) {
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
		int textures = Texture.getNumManagedTextures();
		new SpineWidget("spines/gth.json", "spines/gth.atlas");
		assertEquals(textures, Texture.getNumManagedTextures());
		new SpineTileSkin("spines/gth");
		new SpineTileSkin("spines/gth");
		assertEquals(textures + 1, Texture.getNumManagedTextures());
		DecryptFileHandle.setDecryptCode(null);
	}

	@Test
	public void onlineTimerDrivesCountdownAndStopsOnTrue() {
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_TIME, new SimpleDateFormat("yy/MM/dd").format(new Date()));
		Storage.save(OnlineDiamond.ONLINE_DIAMOND_COUNT, 1);
		OnlineDiamond.saveReceiveReward();
		OnlineDiamond.updateStatus();
		int start = OnlineDiamond.getTimeInt();
		final int[] asked = new int[1];
		Actor actor = new Actor();
		actor.addAction(new OnlineDiamondTimer(() -> ++asked[0] == 2));
		for (int i = 0; i < 6; i++) {
			act(actor, 0.5f);
		}
		assertEquals(2, asked[0]);
		assertEquals(0, actor.getActions().size);
		assertEquals(start - 2, OnlineDiamond.getTimeInt());
	}

	@Test
	public void mapLoaderKeepsTileShapesUnflippedCirclesAndStringProperties() {
		TiledMap map = new ConfigTmxMapLoader().load("maptest/tiles.tmx");
		TiledMapTile tile = map.getTileSets().getTile(1);
		assertEquals("5", tile.getProperties().get("speed"));
		Array<MapObject> collision = tile.getProperties().get("collision", Array.class);
		assertEquals(4, ((RectangleMapObject) collision.get(0)).getRectangle().y, 0);
		assertTrue(collision.get(1) instanceof CircleMapObject);
	}
}
