/*
 * Tests the psd layout framework on a bare launcher. It builds a Page from a JSON layout and
 * checks its named actor tree, lookup by path, bare name and index, and handlers bound by
 * annotation to touch. It also checks the page's dialog stack and its size callbacks, and the Json
 * reader's handling of type variables. Each test gets a new Page, built in onCreate and set on the
 * adapter before the first frame.
 */
package psd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotix.util.json.Json;
import com.elrotix.util.json.ReflectTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import psd.framework.PsdReflectApplicationAdapter;
import psd.lg0311.DialogAdapter;
import psd.lg0311.ExtendStage;
import psd.lg0311.PsdAdapter;
import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;
import testsupport.TestLauncher;

@RunWith(RobolectricTestRunner.class)
public class PsdFrameworkTest {
	/**
	 * Static so the anonymous adapter in start can assign it and the tests can read it. It is
	 * replaced on every start.
	 */
	static Page page;

	@PsdAn("psdtest/page.json")
	public static class Page extends PsdAdapter {
		int clicks;
		Actor clicked;
		List<Integer> dialogChanges = new ArrayList<Integer>();

		/**
		 * A single handler is bound to two paths. The second path is not in the layout, and the
		 * touch test expects it to be skipped without failing.
		 */
		@PsdAn({"/panel/button", "/missing/button"})
		private void onButton(Actor actor) {
			clicks++;
			clicked = actor;
		}

		@Override
		protected void onDialogChange(int size) {
			// Records the stack size after each dialog change; the dialog test expects 1, 2, 1, 0.
			dialogChanges.add(size);
		}
	}

	@PsdAn("psdtest/dialog.json")
	public static class Dialog extends DialogAdapter {
		@Override
		protected void doCreate(PsdGroup source) {
		}
	}

	Phone phone;

	@Before
	public void start() {
		phone = TestLauncher.start(new PsdReflectApplicationAdapter() {
			@Override
			protected void onCreate() {
				setStageClass(ExtendStage.class);
				set(page = new Page());
			}
		});
		// One frame is run so the page exists with its layout before any test reads it.
		phone.frame();
	}

	@Test
	public void layoutBuildsTheNamedTreeWithBoundsAndLabels() {
		PsdGroup root = page.getSource();
		assertEquals(1280, root.getWidth(), 0);
		assertEquals("background", root.getChildren().first().getName());
		PsdGroup panel = page.findActor("panel");
		// x, y, width and height as the layout gives them for the panel.
		assertArrayEquals(new float[] {100, 50, 600, 400}, new float[] {panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight()}, 0);
		assertTrue(page.findActor("panel/button") instanceof PsdImage);
		assertEquals("Hello", ((FntWidget) page.findActor("label")).getText());
	}

	@Test
	public void findActorByPathBareNestedNameAndIndex() {
		Actor button = page.findActor("/panel/button");
		// A bare name finds the same actor as its full path, both from the page and from its
		// source group.
		assertSame(button, page.findActor("button"));
		assertSame(button, page.getSource().findActor("button"));
		// The index picks among actors of the same name: 0 is the star at x 30, 1 is the one at x
		// 0, and 2 finds nothing.
		assertEquals(30, page.findActor("panel/inner/star", 0).getX(), 0);
		assertEquals(0, page.findActor("star", 1).getX(), 0);
		assertNull(page.findActor("star", 2));
		assertNull(page.findActor("panel/nothing"));
	}

	static class Item {
		String name;
	}

	static class Holder<T extends Item> {
		List<T> items;
	}

	@Test
	public void jsonReadsAListOfATypeVariableAndListsTheFieldsOfAnObject() throws Exception {
		// items is a List of the bounded type variable T, so its elements can only be built as
		// Item, the bound.
		Holder<?> holder = new Json("{\"items\": [{\"name\": \"a\"}]}").toObject(Holder.class);
		assertEquals("a", holder.items.get(0).name);
		// Listing fields by class and by instance with an empty prefix must give the same result.
		assertEquals(ReflectTools.getFields(Holder.class), ReflectTools.getFields(holder, ""));
	}

	@Test
	public void annotatedMethodFiresOnTouchAndMissingPathIsSkipped() {
		Actor button = page.findActor("/panel/button");
		// Turns the button's centre from local coordinates to stage coordinates, then to screen
		// pixels, which is what phone.tap takes.
		Vector2 centre = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
		button.getStage().stageToScreenCoordinates(centre);
		phone.tap(centre.x, centre.y);
		assertEquals(1, page.clicks);
		assertSame(button, page.clicked);
		// A tap at (5, 5) misses the button, so the count stays at 1.
		phone.tap(5, 5);
		assertEquals(1, page.clicks);
	}

	@Test
	public void dialogStackPushesAndPopsInOrder() {
		Dialog first = new Dialog();
		Dialog second = new Dialog();
		page.showDialog(first);
		page.showDialog(second);
		assertSame(second, page.getDialogs().peek());
		page.hideDialog();
		assertSame(first, page.getDialogs().peek());
		// Hiding a dialog also takes its source group out of the tree.
		assertNull(second.getSource().getParent());
		first.close();
		// The second close finds nothing left to pop and reports no change, so dialogChanges stays
		// at four entries.
		first.close();
		assertEquals(0, page.getDialogs().size);
		assertEquals(List.of(1, 2, 1, 0), page.dialogChanges);
	}
}
