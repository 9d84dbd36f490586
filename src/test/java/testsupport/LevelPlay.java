package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.GameStart;
import lorvinia.pages.GamePage;
import lorvinia.pages.GameTmxPage;
import lorvinia.pages.MenuChapterPage;
import lorvinia.pages.MenuTapToStartPage;
import lorvinia.pages.dialogs.GameGuideDialog;
import lorvinia.pages.dialogs.GameInDialog;
import lorvinia.pages.dialogs.MenuItemListDialog;
import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.widgets.GameTmxWidget;
import lorvinia.pages.widgets.layers.AnimationLayerWidget;
import lorvinia.pages.widgets.layers._LogicLayerWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.boss.BossWidget;
import lorvinia.records.UserData;
import psd.lg0311.DialogAdapter;
import psd.lg0311.PsdApplicationAdapter;

/**
 * Plays a level: launched and reached as a player reaches it (play, start), moved and waited on
 * inside it, or its map alone on the phone stand-in, stepped 1/60 s at a time, with the calls it
 * makes to its page recorded (Map).
 */
public class LevelPlay {
	/** From the launcher's start to the chapter menu. */
	public static GameStart menu(GameStart game) {
		assertTrue(game.runUntil(MenuTapToStartPage.class, 20));
		game.tap("/");
		assertTrue(game.runUntil(MenuChapterPage.class, 5));
		return game;
	}

	/**
	 * The level unlocked and made the current one, so the menu opens on its chapter, with the
	 * first-play tutorial done or still to come; returns on the level's page, its intro still open.
	 */
	public static GameStart play(String level, boolean tutorialDone) {
		GameStart game = GameStart.launch(new Intent());
		UserData.setShowGuide(tutorialDone);
		UserData.setStar(level, Math.max(0, UserData.getStar(level)));
		UserData.setCurrentLevel(level);
		return node(menu(game), level);
	}

	/** On the chapter menu, at the level's chapter: taps its node. */
	public static void tapNode(GameStart game, String level) {
		String[] ids = level.split("_");
		game.run(0.6f);
		game.hold("chapter" + ids[0] + "/node/gamemapnode", Integer.parseInt(ids[1]) - 1, 0.1f);
	}

	/** On the chapter menu, at the level's chapter: taps its node and goes on to the level. */
	public static GameStart node(GameStart game, String level) {
		tapNode(game, level);
		if (GameStart.dialog() instanceof MenuItemListDialog) {
			game.tap("button");
		}
		assertTrue(game.runUntil(GamePage.class, 15));
		return game;
	}

	/** The level in play, past the tutorial, its intro and any opening hint closed. */
	public static GameStart start(String level) {
		GameStart game = play(level, true);
		begin(game);
		return game;
	}

	/** Closes the intro as a player does (the gift offer refused), waits for the other dialogs to go, then closes any opening hint. */
	public static void begin(GameStart game) {
		if (GameStart.dialog() instanceof GameInDialog && GameStart.dialog().findActor("yesad/image27") != null) {
			game.tap("yesad/image27");
		}
		assertTrue(game.runUntil(() -> GameStart.dialog() == null || GameStart.dialog() instanceof GameGuideDialog, 5));
		game.run(0.3f);
		if (GameStart.dialog() instanceof GameGuideDialog) {
			game.tap("/");
		}
	}

	public static RoleWidget role() {
		return GamePage.instance.getRole();
	}

	/** Puts the role's feet on the floor of the tile (col, row). */
	public static void put(RoleWidget role, float col, float row) {
		role.forcePosition(col * 64, row * 64 + 1);
	}

	/** The widget of the type in the logic layer's list (monsters, items, ...) nearest to the column. */
	public static <T> T near(_LogicLayerWidget logic, String list, Class<T> type, float col) {
		T best = null;
		float distance = Float.MAX_VALUE;
		for (Object widget : (Array<?>) field(logic, list)) {
			float d = Math.abs(((TileWidget) widget).getX() - col * 64);
			if (type.isInstance(widget) && d < distance) {
				best = type.cast(widget);
				distance = d;
			}
		}
		return best;
	}

	/** The brick (or drift sand) at (col, row). */
	public static TileWidget brick(GameTmxWidget map, int col, int row) {
		for (Object layer : (Array<?>) field(map, "layers")) {
			if (layer instanceof AnimationLayerWidget) {
				return ((TileWidget[][]) field(layer, "tiles"))[col][row];
			}
		}
		return null;
	}

	public static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static BossWidget boss() {
		return (BossWidget) GamePage.instance.getTmxWidget().getCollisionLayer().getFrontWidget().first().first();
	}

	/** Waits for the top dialog to be of the class with its buttons popped in and taking touches. */
	@SuppressWarnings("unchecked")
	public static <T> T dialog(GameStart game, Class<T> type) {
		assertTrue(type.getSimpleName(), game.runUntil(() -> type.isInstance(GameStart.dialog())
				&& GameStart.dialog().getSource().getTouchable() == Touchable.enabled, 6));
		return (T) GameStart.dialog();
	}

	/** The actor at the path in the layout the dialog shows: "yesad" (with a native ad) or "noad". */
	public static Actor shown(DialogAdapter dialog, String path, int index) {
		return dialog.findActor((dialog.findActor("yesad") != null ? "yesad/" : "noad/") + path, index);
	}

	/** Taps a button of the top dialog in the layout it shows. */
	public static void press(GameStart game, String button) {
		game.hold(shown(GameStart.dialog(), button, 0), 0.1f);
	}

	/** Runs right for at most the given seconds, until a dialog opens; whether one did. */
	public static boolean runRight(GameStart game, float seconds) {
		role().moveRight(true);
		boolean opened = game.runUntil(() -> GameStart.dialog() != null, seconds);
		role().moveRight(false);
		return opened;
	}

	/** A boss level: the role steps into the portal and waits out the warning until the boss wakes. */
	public static void enterArena(GameStart game) {
		put(role(), 15, 2);
		assertTrue(game.runUntil(() -> GameStart.dialog() == null && GamePage.instance.findActor("boos").isVisible()
				&& GamePage.instance.findActor("leftui").isVisible(), 8));
	}

	/** A boss level: the role comes within sight of the flag and runs into it; whether a dialog opened. */
	public static boolean runToTheFlag(GameStart game) {
		put(role(), 33, 2);
		game.run(1);
		return runRight(game, 3);
	}

	/** A level's map alone; its calls to the page are kept as "name[args]", the times it reports apart. */
	public static class Map {
		public final List<String> calls = new ArrayList<String>();
		public final List<Float> times = new ArrayList<Float>();
		public final GameTmxPage page;
		public final RoleWidget role;
		public final _LogicLayerWidget logic;

		public Map(String level) {
			TestLauncher.start(new ApplicationAdapter() {
			});
			PsdApplicationAdapter.setDecryptCode("encipher code");
			UserData.load();
			OnGameListener listener = (OnGameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {OnGameListener.class}, (proxy, method, args) -> {
						if (method.getName().equals("onTime")) {
							times.add((Float) args[0]);
						} else {
							calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					});
			page = new GameTmxPage(level, listener);
			role = page.getTmxWidget().getRole();
			logic = page.getTmxWidget().getCollisionLayer();
			run(0.2f);
		}

		public void run(float seconds) {
			for (int i = 0; i < Math.round(seconds * 60); i++) {
				page.act(1 / 60f);
				page.draw();
			}
		}

		/** Steps until the condition holds, for at most the given seconds of play. */
		public boolean until(BooleanSupplier done, float seconds) {
			for (int i = 0; i < seconds * 60 && !done.getAsBoolean(); i++) {
				run(1 / 60f);
			}
			return done.getAsBoolean();
		}

		public boolean called(String call) {
			return calls.contains(call);
		}
	}
}
