package device;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.norverel.adventure.jump.free.AndroidLauncher;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import psd.lg0311.DialogAdapter;
import psd.lg0311.PsdAdapter;
import psd.lg0311.PsdApplicationAdapter;
import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdStage;

/**
 * The start on the phone stand-in: launches AndroidLauncher, draws frames for -Dseconds (default
 * 5), then runs -Dsteps, separated by ';': "wait S", "tap PATH [INDEX]" (an actor of the top
 * dialog, or else of the page; "/" is the whole page; INDEX picks among actors of that name),
 * "hold PATH S", "swipe DX" (a finger dragged DX pixels across the middle of the screen), "key
 * NAME", "keydown NAME", "keyup NAME" (Android key names without KEYCODE_). Each time the screen changes it prints the page and
 * open dialogs by class, with their visible named actors and label texts. -Dwidth and -Dheight
 * set the surface (1280x720).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	public Phone phone;
	private boolean print;
	private String last = "";
	private long started = System.nanoTime();

	public static GameStart launch(Intent intent) {
		GameStart start = new GameStart();
		start.phone = new Phone(AndroidLauncher.class, intent, Integer.getInteger("width", 1280), Integer.getInteger("height", 720));
		return start;
	}

	@Test
	public void start() {
		phone = launch(new Intent()).phone;
		print = true;
		run(Float.parseFloat(System.getProperty("seconds", "5")));
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			switch (words[0]) {
				case "wait":
					run(Float.parseFloat(words[1]));
					break;
				case "tap":
					hold(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0, 0.1f);
					break;
				case "swipe":
					swipe(Float.parseFloat(words[1]));
					break;
				case "hold":
					hold(words[1], Float.parseFloat(words[2]));
					break;
				case "key":
					key(words[1]);
					break;
				case "keydown":
				case "keyup":
					phone.view().dispatchKeyEvent(new KeyEvent(words[0].equals("keydown") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode(words[1])));
					run(0.1f);
					break;
				default:
					System.out.println("unknown step " + step);
			}
		}
		System.out.println("--- end after " + String.format("%.1f", (System.nanoTime() - started) / 1e9) + " s");
	}

	public void run(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			phone.run(0.1f);
			if (print) {
				print();
			}
		} while (System.nanoTime() < end);
	}

	/** Draws frames until the page is of the class, for at most the given seconds. */
	public boolean runUntil(Class<?> pageClass, float seconds) {
		return runUntil(() -> pageClass.isInstance(page()), seconds);
	}

	/** Draws frames until the condition holds, for at most the given seconds; whether it holds. */
	public boolean runUntil(BooleanSupplier done, float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			run(0.1f);
		}
		return done.getAsBoolean();
	}

	public boolean tap(String path) {
		return hold(path, 0.1f);
	}

	public boolean hold(String path, float seconds) {
		return hold(path, 0, seconds);
	}

	/** Touches the centre of the index-th actor at the path for the given seconds; false without one. */
	public boolean hold(String path, int index, float seconds) {
		PsdAdapter target = dialog() != null ? dialog() : page();
		Actor actor = path.equals("/") ? target.getSource() : target.findActor(path, index);
		if (actor == null || actor.getStage() == null) {
			System.out.println("no actor " + path);
			return false;
		}
		hold(actor, seconds);
		return true;
	}

	public void hold(Actor actor, float seconds) {
		hold(actor, () -> false, seconds);
	}

	/** A finger on the actor's centre until the condition holds, for at most the given seconds. */
	public boolean hold(Actor actor, BooleanSupplier done, float seconds) {
		Vector2 centre = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		phone.touch(MotionEvent.ACTION_DOWN, centre.x, centre.y);
		boolean held = runUntil(done, seconds);
		phone.touch(MotionEvent.ACTION_UP, centre.x, centre.y);
		run(0.1f);
		return held;
	}

	/** A finger dragged the given pixels to the right across the middle of the screen. */
	public void swipe(float dx) {
		float x = Gdx.graphics.getWidth() / 2f, y = Gdx.graphics.getHeight() / 2f;
		phone.touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			run(0.03f);
			phone.touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
		}
		phone.touch(MotionEvent.ACTION_UP, x + dx, y);
		run(0.1f);
	}

	public void key(String name) {
		phone.key(keyCode(name));
		run(0.1f);
	}

	private static int keyCode(String name) {
		return KeyEvent.keyCodeFromString("KEYCODE_" + name);
	}

	/** The page on top, or null before the first page. */
	public static PsdAdapter page() {
		if (PsdApplicationAdapter.getStageGroup() == null || PsdApplicationAdapter.getStageGroup().getStageArray().size == 0) {
			return null;
		}
		Stage top = PsdApplicationAdapter.getStageGroup().getStageArray().peek();
		return top instanceof PsdStage ? (PsdAdapter) ((PsdStage) top).getReflectObject() : null;
	}

	/** The top dialog of the page, or null. */
	public static DialogAdapter dialog() {
		PsdAdapter page = page();
		return page != null && page.getDialogs().size > 0 ? page.getDialogs().peek() : null;
	}

	private void print() {
		PsdAdapter page = page();
		if (page == null) {
			return;
		}
		StringBuilder screen = new StringBuilder();
		for (Stage stage : PsdApplicationAdapter.getStageGroup().getStageArray()) {
			if (!(stage instanceof PsdStage)) {
				screen.append("[").append(stage.getClass().getSimpleName()).append("] ");
			}
		}
		screen.append(page.getClass().getSimpleName()).append('\n');
		describe(page.getSource(), "", screen, page);
		for (DialogAdapter dialog : page.getDialogs()) {
			screen.append("  + ").append(dialog.getClass().getSimpleName()).append('\n');
			describe(dialog.getSource(), "  ", screen, null);
		}
		String text = screen.toString();
		if (!text.equals(last)) {
			last = text;
			System.out.print("--- " + String.format("%.1f", (System.nanoTime() - started) / 1e9) + " s: " + text);
		}
	}

	private static void describe(Group group, String path, StringBuilder screen, PsdAdapter page) {
		for (Actor actor : group.getChildren()) {
			if (!actor.isVisible() || isDialog(actor, page)) {
				continue;
			}
			String name = actor.getName() == null ? null : path + "/" + actor.getName();
			if (name != null) {
				screen.append("  ").append(name);
				if (actor instanceof FntWidget) {
					screen.append(" \"").append(((FntWidget) actor).getText()).append('"');
				}
				screen.append('\n');
			}
			if (actor instanceof Group) {
				describe((Group) actor, name == null ? path : name, screen, null);
			}
		}
	}

	private static boolean isDialog(Actor actor, PsdAdapter page) {
		if (page != null) {
			for (DialogAdapter dialog : page.getDialogs()) {
				if (dialog.getSource() == actor) {
					return true;
				}
			}
		}
		return false;
	}
}
