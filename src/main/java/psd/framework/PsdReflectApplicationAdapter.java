package psd.framework;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;

import psd.reflect.PsdStage;

/**
 * The application: one stage group that holds the pages, gets the input (the Android BACK key
 * included) and hears pause and resume.
 */
public abstract class PsdReflectApplicationAdapter extends ApplicationAdapter {
	private static PsdReflectStageGroup stageGroup;
	private static Class<? extends PsdStage> stageClass = PsdStage.class;

	@Override
	public void create() {
		stageGroup = new PsdReflectStageGroup();
		Gdx.input.setInputProcessor(stageGroup.getInput());
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		onCreate();
	}

	protected void onCreate() {
	}

	public static void setStageClass(Class<? extends PsdStage> stageClass) {
		PsdReflectApplicationAdapter.stageClass = stageClass;
	}

	/** Shows the page on a new stage in place of all others, at the next frame. */
	public static void set(Object page) {
		stageGroup.set(page, stageClass);
	}

	public static PsdReflectStageGroup getStageGroup() {
		return stageGroup;
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stageGroup.act(Gdx.graphics.getDeltaTime());
		stageGroup.draw();
	}

	@Override
	public void resize(int width, int height) {
		stageGroup.resize(width, height);
	}

	@Override
	public void pause() {
		stageGroup.onEvent(PsdReflectStageGroup.StageGroupEvent.pause);
	}

	@Override
	public void resume() {
		stageGroup.onEvent(PsdReflectStageGroup.StageGroupEvent.resume);
	}

	@Override
	public void dispose() {
		stageGroup.dispose();
	}
}
