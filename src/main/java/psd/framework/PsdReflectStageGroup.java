/*
 * Holds the application's stages and the page waiting to replace them. set only records the page
 * and stage class. act runs swap before and after acting the stages, so a set made during an act
 * takes effect in that same act. swap tells each old adapter it is leaving and disposes the old
 * stages. It then builds one new stage by reflection through a constructor that takes a single
 * Object, and calls onAddToScreen and onShow. The multiplexer is rebuilt after every change to the
 * list.
 */
package psd.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import psd.reflect.PsdStage;

/**
 * The stages on screen, bottom first: acted and drawn in that order, given input top first. A new
 * page replaces them all; the swap waits for the frame's act so it never happens mid-event.
 */
public class PsdReflectStageGroup {
	public static enum StageGroupEvent {
		pause, resume
	}

	private final Array<Stage> stages = new Array<Stage>();
	private final InputMultiplexer input = new InputMultiplexer();
	private Object nextPage;
	private Class<? extends PsdStage> nextStageClass;

	public InputMultiplexer getInput() {
		return input;
	}

	public void set(Object page, Class<? extends PsdStage> stageClass) {
		nextPage = page;
		nextStageClass = stageClass;
	}

	private void swap() {
		Object page = nextPage;
		nextPage = null;
		for (Stage stage : stages) {
			PsdReflectAdapter adapter = adapter(stage);
			if (adapter != null) {
				adapter.onRemoveFromScreen();
			}
		}
		for (Stage stage : stages) {
			stage.dispose();
		}
		stages.clear();
		updateInput();
		PsdStage stage;
		try {
			stage = nextStageClass.getConstructor(Object.class).newInstance(page);
		} catch (Exception e) {
			// A constructor failure arrives wrapped by reflection; its cause is unwrapped so the
			// real error shows.
			throw new IllegalStateException("cannot show " + page, e.getCause() != null ? e.getCause() : e);
		}
		add(stage, stages.size);
		PsdReflectAdapter adapter = adapter(stage);
		if (adapter != null) {
			adapter.onAddToScreen();
			adapter.onShow();
		}
	}

	private static PsdReflectAdapter adapter(Stage stage) {
		if (stage instanceof PsdStage && ((PsdStage) stage).getReflectObject() instanceof PsdReflectAdapter) {
			return ((PsdStage) stage).getReflectObject();
		}
		return null;
	}

	public void add(Stage stage, int index) {
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		stages.insert(index, stage);
		updateInput();
	}

	private void updateInput() {
		input.clear();
		// Processors are added from the last stage down, so the top stage sees input first.
		for (int i = stages.size - 1; i >= 0; i--) {
			input.addProcessor(stages.get(i));
		}
	}

	public Array<Stage> getStageArray() {
		return stages;
	}

	/** The top stage's batch, or null without a stage. */
	public Batch getBatch() {
		return stages.size > 0 ? stages.peek().getBatch() : null;
	}

	public void act(float delta) {
		if (nextPage != null) {
			swap();
		}
		// Acts over a copy so that a stage added or removed during an act does not disturb the
		// loop.
		for (Stage stage : new Array<Stage>(stages)) {
			stage.act(delta);
		}
		if (nextPage != null) {
			swap();
		}
	}

	public void draw() {
		for (Stage stage : stages) {
			// Each stage may have its own viewport, so it is applied before that stage draws.
			stage.getViewport().apply(true);
			stage.draw();
		}
	}

	public void resize(int width, int height) {
		for (Stage stage : stages) {
			stage.getViewport().update(width, height, true);
		}
	}

	public void onEvent(StageGroupEvent event) {
		for (Stage stage : new Array<Stage>(stages)) {
			if (stage instanceof PsdStage) {
				((PsdStage) stage).onStageGroupEvent(event);
			}
		}
	}

	public void dispose() {
		for (Stage stage : stages) {
			stage.dispose();
		}
		stages.clear();
	}
}
