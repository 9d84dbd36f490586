package lorvinia.pages.listeners;

import com.esotericsoftware.spine.Event;

import lorvinia.pages.widgets.tiles.TileWidget;

/**
 * Listener of a single animation pass. The complete flag lets callers run onComplete only once.
 */
public abstract class OnPlayOnceListener {

	private boolean complete;

	public void onEvent(TileWidget tileWidget, Event event) {

	}

	public abstract void onComplete(TileWidget tileWidget);

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
