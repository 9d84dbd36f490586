/*
 * Page adapter for PSD-built screens. It records the screen size once for all pages and dialogs
 * and plays a button sound on touch. It maps the back key to closing a dialog or calling a page
 * hook, and it swaps pressed and released images. It also picks a smaller layout folder on narrow
 * screens and can add two snow particle emitters to the page.
 */
package lorvinia.utils;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import psd.lg0311.PsdAdapter;
import psd.reflect.PsdGroup;

import lorvinia.pages.widgets.tiles.ParticleWidget;

public class Superm3PsdAdapter extends PsdAdapter {

	/**
	 * Shared by every instance and read by Superm3DialogAdapter; it stays 0 until the first
	 * onViewportChange.
	 */
	protected static float width, height;

	/**
	 * Gates the sound in initGroupButton only; initButtonStyle plays it regardless.
	 */
	protected boolean initBtnSound = true;

	public Superm3PsdAdapter() {

	}

	public Superm3PsdAdapter(String psdPath) {
		super(psdPath);
	}

	@Override
	public void onViewportChange(Viewport viewport) {
		// Only the first viewport is recorded, so later resizes never change the chosen layout
		// folder.
		if (width == 0 && height == 0) {
			width = viewport.getWorldWidth();
			height = viewport.getWorldHeight();
		}
	}

	@Override
	protected Actor initButtonStyle(final Actor actor) {

		actor.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				SoundUtil.playSound("sounds/btn");
				// Returning false plays the sound on touch down without claiming the touch, so
				// this listener receives no touchUp.
				return false;
			}

		});

		return super.initButtonStyle(actor);
	}

	@Override
	public boolean keyDown(int keycode) {
		boolean onBackKey = false;
		if (keycode == Input.Keys.BACK) {
			// Back closes an open dialog first and reaches onKeyBack only when none is open. The
			// key counts as handled either way, and every other key is left unhandled.
			if (getDialogs().size > 0) {
				hideDialog();
			} else {
				onKeyBack();
			}
			onBackKey = true;
		}
		return onBackKey;
	}

	protected void onKeyBack() {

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
		// Listening on the parent lets the whole group react; returning true from touchDown is
		// what makes touchUp arrive.
		parent.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (initBtnSound)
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

	@Override
	protected String getPsdJsonPath() {
		// A width of 0, meaning no viewport has been seen yet, also selects the scenes960 layout.
		if (width <= 1024) {
			String psdJsonPath = super.getPsdJsonPath().replace("scenes", "scenes960");
			DebugUtils.print(width + " x " + height + "    " + psdJsonPath);
			return psdJsonPath;
		} else {
			DebugUtils.print(width + " x " + height + "    " + super.getPsdJsonPath());
			return super.getPsdJsonPath();
		}
	}

	protected void playSnow() {
		PsdGroup source = getSource();
		ParticleWidget particleWidget = new ParticleWidget("particle/snow.particle");
		// One emitter sits at the page centre and a second at its right edge, both at the same
		// height.
		particleWidget.setPosition(source.getX(Align.center), source.getY(Align.center), Align.center);
		addActor(particleWidget);

		ParticleWidget particleWidget2 = new ParticleWidget("particle/snow.particle");
		particleWidget2.setPosition(source.getX(Align.right), source.getY(Align.center), Align.center);
		addActor(particleWidget2);
	}
}
