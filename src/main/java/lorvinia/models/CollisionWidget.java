package lorvinia.models;

import com.badlogic.gdx.math.Rectangle;

import lorvinia.pages.models.Collision;
import lorvinia.pages.widgets.tiles.TileWidget;

public interface CollisionWidget {

	Rectangle getViewBounds();

	Collision getCollision();

	boolean isCollision(Collision collision);

	boolean isThrough(MovableWidget movableWidget, Direction dir);

	void updateCollision(MovableWidget movableWidget, TileWidget tileWidget, Direction dir, boolean sensor);

	boolean hasEvent(MovableWidget movableWidget, Direction dir);

	/**
	 * Whether the widget acts this frame, e.g. only when near the view.
	 */
	boolean doAction(Rectangle viewRect);
}
