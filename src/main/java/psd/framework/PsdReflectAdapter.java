package psd.framework;

import com.badlogic.gdx.utils.viewport.Viewport;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

/**
 * The hooks of a page built from a layout; the stage group and PsdStage call them.
 */
public abstract class PsdReflectAdapter {
	PsdGroup source;

	public PsdGroup getSource() {
		return source;
	}

	/** After the layout is built and its clicks are bound. */
	protected void onCreate(PsdGroup source) {
	}

	/** Once, when the page's stage is made. */
	public void onViewportChange(Viewport viewport) {
	}

	/** After the page's stage joined the stage group. */
	protected void onAddToScreen() {
	}

	/** When the page's stage is replaced. */
	protected void onRemoveFromScreen() {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	public void onStageGroupEvent(PsdReflectStageGroup.StageGroupEvent stageGroupEvent) {
		if (stageGroupEvent == PsdReflectStageGroup.StageGroupEvent.pause) {
			onHide();
		} else if (stageGroupEvent == PsdReflectStageGroup.StageGroupEvent.resume) {
			onShow();
		}
	}

	public boolean keyDown(int keycode) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	/** The layout file named by the class's @PsdAn, looked up through its superclasses. */
	protected String getPsdJsonPath() {
		return PsdReflectUtil.getPsdJsonPath(getClass());
	}
}
