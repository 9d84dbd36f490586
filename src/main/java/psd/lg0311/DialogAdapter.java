/*
 * Tracks one dialog's place over its owner page. showDialog sets the owner and the background.
 * close undoes that: it takes the background and the dialog group off the page and drops the
 * dialog from the owner's stack. It then tells the dialog and the owner.
 */
package psd.lg0311;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.lg0311.widget.ColorWidget;
import psd.reflect.PsdGroup;

/**
 * A dialog over a page: a tap on its background closes it unless auto-close is off.
 */
public abstract class DialogAdapter extends PsdAdapter {
	PsdAdapter owner;
	ColorWidget background;
	Color backgroundColor = new Color(0, 0, 0, 0.5f);
	boolean autoClose = true;
	private boolean closed;

	@Override
	protected void onCreate(PsdGroup source) {
		doCreate(source);
	}

	protected abstract void doCreate(PsdGroup source);

	/** Removes the dialog from its page; later calls do nothing. */
	public void close() {
		// Before showDialog the owner is null, so a dialog that was never opened cannot be closed.
		if (closed || owner == null) {
			return;
		}
		closed = true;
		background.remove();
		getSource().remove();
		owner.getDialogs().removeValue(this, true);
		onClose(getSource());
		// onDialogChange runs after the removal, so the count it gets no longer includes this
		// dialog.
		owner.onDialogChange(owner.getDialogs().size);
	}

	protected void onClose(PsdGroup group) {
	}

	protected void setCloseButton(String path) {
		Actor actor = findActor(path);
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
	}

	public void setBackground(Color color) {
		backgroundColor = color;
		if (background != null) {
			background.setColor(color);
		}
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
}
