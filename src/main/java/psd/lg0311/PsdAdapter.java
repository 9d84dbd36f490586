package psd.lg0311;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import psd.PsdFile;
import psd.framework.PsdReflectAdapter;
import psd.framework.PsdReflectApplicationAdapter;
import psd.framework.PsdReflectUtil;
import psd.lg0311.widget.ColorWidget;
import psd.lg0311.widget.ProgressBarWidget;
import psd.loaders.FileManage;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;

/**
 * A page built from its layout, with its own stack of dialogs.
 */
public class PsdAdapter extends PsdReflectAdapter {
	private String psdPath;
	private final Array<DialogAdapter> dialogs = new Array<DialogAdapter>();

	public PsdAdapter() {
	}

	public PsdAdapter(String psdPath) {
		this.psdPath = psdPath;
	}

	@Override
	protected String getPsdJsonPath() {
		return psdPath != null ? psdPath : super.getPsdJsonPath();
	}

	/** Builds the layout of an embedded widget and returns its group. */
	public static PsdGroup reflect(Object reflectObject) {
		return PsdReflectUtil.reflect(reflectObject);
	}

	/** The actor at the path (see PsdGroup.findActor), or null. */
	public <T extends Actor> T findActor(String path) {
		return getSource().findActor(path);
	}

	public <T extends Actor> T findActor(String path, int index) {
		return getSource().findActor(path, index);
	}

	public void hide(String... paths) {
		for (String path : paths) {
			Actor actor = findActor(path);
			if (actor != null) {
				actor.setVisible(false);
			}
		}
	}

	public void display(String... paths) {
		for (String path : paths) {
			Actor actor = findActor(path);
			if (actor != null) {
				actor.setVisible(true);
			}
		}
	}

	/** Press feedback: the actor shrinks a little while touched. */
	protected Actor initButtonStyle(final Actor actor) {
		actor.setOrigin(Align.center);
		actor.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				actor.setScale(0.9f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				actor.setScale(1);
			}
		});
		return actor;
	}

	public void initButtonStyle(String... paths) {
		for (String path : paths) {
			Actor actor = findActor(path);
			if (actor != null) {
				initButtonStyle(actor);
			}
		}
	}

	/** The new actor takes the old one's place among its siblings, its position and its name. */
	public void replace(Actor old, Actor actor) {
		actor.setPosition(old.getX(), old.getY());
		actor.setName(old.getName());
		old.getParent().addActorAfter(old, actor);
		old.remove();
	}

	public void replace(String path, Actor actor) {
		replace(findActor(path), actor);
	}

	/** Puts a progress bar of the image at the path in its place. */
	public ProgressBarWidget translateToProgressBarWidget(String path) {
		PsdImage image = findActor(path);
		ProgressBarWidget bar = new ProgressBarWidget(((TextureRegionDrawable) image.getDrawable()).getRegion());
		bar.setSize(image.getWidth(), image.getHeight());
		replace(image, bar);
		return bar;
	}

	public void addAction(Action action) {
		getSource().addAction(action);
	}

	public void removeAction(Class<? extends Action> type) {
		for (Action action : new Array<Action>(getSource().getActions())) {
			if (action.getClass() == type) {
				getSource().removeAction(action);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Action> T getAction(Actor actor, Class<T> type) {
		for (Action action : actor.getActions()) {
			if (action.getClass() == type) {
				return (T) action;
			}
		}
		return null;
	}

	public void addActor(Actor actor) {
		getSource().addActor(actor);
	}

	/** Replaces the whole screen with the page. */
	public void show(Object page) {
		PsdReflectApplicationAdapter.set(page);
	}

	/**
	 * Opens the dialog over this page, on a full-screen background that takes every touch.
	 */
	public void showDialog(final DialogAdapter dialog) {
		PsdGroup group = reflect(dialog);
		dialog.owner = this;
		dialog.background = new ColorWidget(dialog.backgroundColor, true);
		dialog.background.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (dialog.autoClose) {
					dialog.close();
				}
			}
		});
		getSource().addActor(dialog.background);
		group.setPosition(getSource().getWidth() / 2, getSource().getHeight() / 2, Align.center);
		getSource().addActor(group);
		dialogs.add(dialog);
		onDialogChange(dialogs.size);
		dialog.onShow();
	}

	/** Closes the top dialog, if any. */
	public void hideDialog() {
		if (dialogs.size > 0) {
			dialogs.peek().close();
		}
	}

	public Array<DialogAdapter> getDialogs() {
		return dialogs;
	}

	/** After a dialog of this page opened or closed, with the number now open. */
	protected void onDialogChange(int size) {
	}

	/** Runs the task in the loading phase, at the next frame. */
	public void load(Runnable task) {
		getSource().addAction(Actions.run(task));
	}

	/** Queues the layout of the page class, with its images, in the loading manager. */
	public void loadPsdResource(Class<?> pageClass) {
		FileManage.getAssetManager().load(PsdReflectUtil.getPsdJsonPath(pageClass), PsdFile.class);
	}

	public <T> T get(String path, Class<T> type) {
		return FileManage.get(path, type);
	}

	public FileHandle file(String path) {
		return FileManage.file(path);
	}
}
