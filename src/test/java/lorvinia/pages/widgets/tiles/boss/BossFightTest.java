package lorvinia.pages.widgets.tiles.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Action;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.pages.GamePage;
import lorvinia.pages.MenuChapterPage;
import lorvinia.pages.dialogs.GameRate;
import lorvinia.pages.dialogs.GameWinDialog;
import lorvinia.pages.dialogs.WaringDialog;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.records.UserData;
import psd.lg0311.actions.TimerAction;
import psd.lg0311.widget.ProgressBarWidget;
import testsupport.LevelPlay;

/** E14: a boss falls to the role's shots; each of the six dies of its own damage and only then lets the level be won. */
@RunWith(RobolectricTestRunner.class)
public class BossFightTest {
	static float bar() {
		return ((ProgressBarWidget) GamePage.instance.findActor("boos/image163")).getPercent();
	}

	@Test
	public void shotsDrainTheMagmaBossUntilItDies() {
		GameStart game = LevelPlay.start("2_10");
		BossWidget boss = LevelPlay.boss();
		LevelPlay.put(LevelPlay.role(), 15, 2);
		game.run(0.3f);
		assertTrue(GameStart.dialog() instanceof WaringDialog);
		assertFalse(GamePage.instance.findActor("leftui").isVisible());
		LevelPlay.enterArena(game);
		assertTrue(game.runUntil(() -> !boss.isProtecting(), 5));
		// Three shots from the arena's door, then the two bullets lying in the arena, two more shots.
		for (int shot = 0; shot < 5; shot++) {
			if (shot == 3) {
				LevelPlay.put(LevelPlay.role(), 22, 5);
				game.run(0.5f);
			}
			game.key("U");
			game.run(0.3f);
		}
		assertTrue(game.runUntil(boss::isDeath, 2));
		assertEquals(0, bar(), 0);
	}

	@Test
	public void aBossPutsDownNoMoreThanItsArenaHasSpotsFor() throws Exception {
		// The rock boss's arena without stick spots: its wild cast puts down no sticks and goes on.
		LevelPlay.Map map = new LevelPlay.Map("2_15");
		Boss2Widge rock = (Boss2Widge) map.logic.getFrontWidget().first().first();
		rock.stickPositions.clear();
		LevelPlay.put(map.role, rock.getX() / 64 - 5, 2);
		assertTrue(map.until(() -> rock.isActive, 2));
		rock.injury(null, false);
		rock.injury(null, false);
		assertTrue(rock.isWilding);
		assertTrue(map.until(() -> !rock.isWilding, 15));
		map.run(0.5f);
		// The machine boss without item spots: its drops make no items.
		MapTiledConfig config = MapTiledConfig.getInstance();
		Boss3Widge machine = new Boss3Widge(config.getMapTile("112"));
		machine.initMapAttrs(config.getAttrMap("112"), config.getMapTile("112"), MapData.getInstance());
		Method summonItem = Boss3Widge.class.getDeclaredMethod("summonItem");
		summonItem.setAccessible(true);
		for (int drop = 0; drop < 20; drop++) {
			summonItem.invoke(machine);
		}
		assertFalse(machine.hasSummonItem());
	}

	/** One hit as a bullet lands it: the boss's own injury, once it is not shielding itself. */
	static void hit(GameStart game, BossWidget boss) {
		int life = boss.getLife();
		for (int frames = 0; frames < 80 && boss.getLife() == life; frames++) {
			if (!boss.isProtecting()) {
				boss.injury(null, false);
			}
			game.run(0.1f);
		}
		assertEquals(life - 1, boss.getLife());
		assertEquals((float) boss.getLife() / boss.getLifeSource(), bar(), 0.01f);
	}

	@Test
	public void eachBossDiesOfItsOwnDamageAndOnlyThenItsFlagWinsAndLeadsOn() {
		GameStart game = LevelPlay.start("1_10");
		for (String level : new String[] {"1_10", "1_15", "2_10", "2_15", "3_15", "4_15"}) {
			assertEquals(level, UserData.getCurrentLevel());
			BossWidget boss = LevelPlay.boss();
			LevelPlay.enterArena(game);
			if (boss instanceof Boss3Widge || boss instanceof Boss4Widge) {
				// Awake, but not active until its intro ends.
				assertFalse(boss.isActive);
				assertTrue(game.runUntil(() -> boss.isActive, 2));
			}
			if (level.equals("1_10")) {
				// The flag stays out of reach while the boss lives.
				assertFalse(LevelPlay.runToTheFlag(game));
			}
			if (boss instanceof Boss4Widge) {
				// The scorpion takes no hits: its life runs out, a point a second, once it is out.
				assertTrue(game.runUntil(() -> !boss.isProtecting(), 5));
				for (Action timer : boss.getActions()) {
					while (timer instanceof TimerAction && !boss.isDeath()) {
						timer.act(1);
					}
				}
				game.run(0.1f);
			}
			while (!boss.isDeath()) {
				hit(game, boss);
			}
			assertEquals(0, boss.getLife());
			assertEquals(0, bar(), 0);
			assertTrue(LevelPlay.runToTheFlag(game));
			if (GameStart.dialog() instanceof GameRate) {
				LevelPlay.dialog(game, GameRate.class);
				game.tap("guanbi");
			}
			LevelPlay.dialog(game, GameWinDialog.class);
			assertEquals(3, UserData.getStar(level));
			LevelPlay.press(game, "ji");
			if (!level.equals("4_15")) {
				LevelPlay.begin(game);
			}
		}
		// After the last listed level the menu opens on the last chapter.
		assertTrue(GameStart.page() instanceof MenuChapterPage);
		assertFalse(GameStart.page().findActor("/mapright").isVisible());
	}
}
