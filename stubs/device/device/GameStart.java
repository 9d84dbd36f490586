package device;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.norverel.adventure.jump.free.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import psd.lg0311.DialogAdapter;
import psd.lg0311.PsdAdapter;
import psd.lg0311.PsdApplicationAdapter;
import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdGroup;
import psd.reflect.PsdStage;

/**
 * The start on the phone stand-in: launches AndroidLauncher, draws frames for -Dseconds (default
 * 5), then runs -Dsteps, separated by ';': "wait S", "tap PATH" (an actor of the top dialog, or
 * else of the page; "/" is the whole page), "hold PATH S", "key NAME", "keydown NAME", "keyup
 * NAME" (Android key names without KEYCODE_). Each time the screen changes it prints the page and
 * open dialogs by class, with their visible named actors and label texts. -Dwidth and -Dheight
 * set the surface (1280x720).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private Phone phone;
	private String last = "";
	private long started;

	@Test
	public void start() {
		started = System.nanoTime();
		phone = new Phone(AndroidLauncher.class, Integer.getInteger("width", 1280), Integer.getInteger("height", 720));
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
				case "hold":
					Vector2 centre = centre(words[1]);
					if (centre == null) {
						System.out.println("no actor " + words[1]);
						break;
					}
					phone.touch(MotionEvent.ACTION_DOWN, centre.x, centre.y);
					run(words[0].equals("hold") ? Float.parseFloat(words[2]) : 0.1f);
					phone.touch(MotionEvent.ACTION_UP, centre.x, centre.y);
					run(0.1f);
					break;
				case "key":
					phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
					run(0.1f);
					break;
				case "keydown":
				case "keyup":
					phone.view().dispatchKeyEvent(new KeyEvent(words[0].equals("keydown") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
							KeyEvent.keyCodeFromString("KEYCODE_" + words[1])));
					run(0.1f);
					break;
				default:
					System.out.println("unknown step " + step);
			}
		}
		System.out.println("--- end after " + String.format("%.1f", (System.nanoTime() - started) / 1e9) + " s");
	}

	private void run(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			phone.run(0.1f);
			print();
		} while (System.nanoTime() < end);
	}

	private static PsdAdapter page() {
		Stage top = PsdApplicationAdapter.getStageGroup().getStageArray().peek();
		return top instanceof PsdStage ? (PsdAdapter) ((PsdStage) top).getReflectObject() : null;
	}

	private Vector2 centre(String path) {
		PsdAdapter page = page();
		PsdAdapter target = page.getDialogs().size > 0 ? page.getDialogs().peek() : page;
		Actor actor = path.equals("/") ? target.getSource() : target.findActor(path);
		if (actor == null || actor.getStage() == null) {
			return null;
		}
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(centre);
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
