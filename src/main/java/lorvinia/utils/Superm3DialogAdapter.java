/*
 * Dialog adapter for PSD-built dialogs. It adds a click sound to styled buttons, wires a close
 * button, swaps pressed and released images on touch, and plays a staggered bounce-in of named
 * actors. playPopAction blocks touch on the whole dialog until its final step, then calls
 * onPlayPopComplete. The layout folder depends on the width Superm3PsdAdapter recorded; while that
 * width is still 0, the scenes960 layout is chosen.
 */
package lorvinia.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import psd.lg0311.DialogAdapter;
import psd.reflect.PsdGroup;

public class Superm3DialogAdapter extends DialogAdapter {

	@Override
	protected void doCreate(PsdGroup source) {

	}

	@Override
	protected Actor initButtonStyle(final Actor actor) {

		// A ClickListener fires only when press and release both land on the actor, so the sound
		// marks a completed click.
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundUtil.playSound("sounds/btn");
			}

		});

		return super.initButtonStyle(actor);
	}

	boolean isPoping;

	public boolean isPoping() {
		return isPoping;
	}

	@Override
	protected void setCloseButton(String pathForPressed) {
		// The path must resolve to an actor; a missing one throws NullPointerException here.
		Actor pressed = getSource().findActor(pathForPressed);
		pressed.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}

		});
	}

	/**
	 * 两按钮动画,适用于背景不一致,在按钮上声明可适用
	 * 
	 * @param pressed
	 * @param release
	 */
	protected void initGroupButton(String pressed, String release) {
		final Actor pressedActor = findActor(pressed);
		final Actor releaseActor = findActor(release);

		releaseActor.setVisible(false);

		Group parent = pressedActor.getParent();
		// The listener sits on the shared parent, so a touch anywhere in that group swaps the
		// images. touchDown returns true because scene2d only sends touchUp to a listener that
		// claimed the touch down.
		parent.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				SoundUtil.playSound("sounds/btn");
				pressedActor.setVisible(false);
				releaseActor.setVisible(true);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				pressedActor.setVisible(true);
				releaseActor.setVisible(false);
			}
		});
	}

	protected void onPlayPopComplete() {

	}

	private final static float delay = .3f;
	private final static float delayLeft = .5f;

	protected void playPopAction(String... names) {
		getSource().setTouchable(Touchable.disabled);

		for (int i = 0; i < names.length; i++) {
			Actor findActor = findActor(names[i]);
			findActor.setOrigin(Align.center);
			// Scaling to 0 around the centre makes the bounce grow from the middle.
			findActor.setScale(0f);

			// Actor i starts after i*0.3 + 0.5 s; with three names that is 0.5, 0.8 and 1.1 s, and
			// each bounce lasts 0.65 s. The inner action acts on the actor the delay is attached
			// to, and returning true ends it after one run.
			Action action = Actions.delay(i * delay + delayLeft, new Action() {

				@Override
				public boolean act(float delta) {
					actor.addAction(Actions.scaleTo(1f, 1f, .65f, Interpolation.bounceOut));
					return true;
				}
			});
			findActor.addAction(action);
		}

		// This fires at names.length*0.3 + 0.5 s, which is 1.4 s for three names, before the last
		// bounce ends at 1.75 s. With no names, touch comes back after 0.5 s.
		Action action = Actions.delay(names.length * delay + delayLeft, new Action() {

			@Override
			public boolean act(float delta) {
				getSource().setTouchable(Touchable.enabled);
				onPlayPopComplete();
				return true;
			}
		});

		getSource().addAction(action);
	}

	@Override
	protected String getPsdJsonPath() {
		if (Superm3PsdAdapter.width <= 1024) {
			// String.replace swaps every occurrence of scenes in the path.
			String psdJsonPath = super.getPsdJsonPath().replace("scenes", "scenes960");
			DebugUtils.print(Superm3PsdAdapter.width + " x " + Superm3PsdAdapter.height + "    "
					+ psdJsonPath);
			return psdJsonPath;
		} else {
			DebugUtils.print(Superm3PsdAdapter.width + " x " + Superm3PsdAdapter.height + "    "
					+ super.getPsdJsonPath());
			return super.getPsdJsonPath();
		}
	}

}
