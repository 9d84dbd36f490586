/*
 * Application base that registers ExtendStage as the stage class before passing creation on to the
 * subclass, and can draw a frames-per-second text over each frame. showFPS stores a one-shot
 * Action, and render runs it after the stage has rendered. That Action builds the font widget,
 * which render then redraws with the stage group's batch.
 */
package psd.lg0311;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;

import psd.framework.PsdReflectApplicationAdapter;
import psd.lg0311.utils.DecryptFileHandle;
import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdStage;

public abstract class PsdApplicationAdapter extends PsdReflectApplicationAdapter {
	Action action;
	FntWidget fpsWidget;
	@Override
	protected void onCreate() {
		setStageClass(ExtendStage.class);
		onCreate(ExtendStage.class);
	}
	
	protected abstract void onCreate(Class<? extends PsdStage> stageClass);

	public final void showFPS(final String fntPath, final float x, final float y) {
		// the widget is created on the next render call
		action = new Action() {
			@Override
			public boolean act(float delta) {
				fpsWidget = new FntWidget(fntPath);
				fpsWidget.setPosition(x, y);
				return true;
			}			
		};
	}
	
	@Override
	public void render() {
		super.render();
		// The stored action returns true on its first run, so it runs once and is then cleared.
		if (action != null && action.act(Gdx.graphics.getDeltaTime())) {
			action = null;
		}
		// Nothing is drawn while the stage group has no batch; otherwise the text is refreshed
		// from the current frame rate every frame.
		if (fpsWidget != null && getStageGroup().getBatch() != null) {
			fpsWidget.setText("FPS : " + Gdx.graphics.getFramesPerSecond());
			fpsWidget.draw(getStageGroup().getBatch(), 1);
		}
	}

	public static void setDecryptCode(final String decryptCode) {
		DecryptFileHandle.setDecryptCode(decryptCode);
	}

	public static boolean isDecryptTexture() {
		return DecryptFileHandle.getDecryptCode() != null;
	}
}
