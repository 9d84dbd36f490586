/*
 * A collision widget that can also move: it gives its x and y forces for a frame, takes drift-sand
 * state and a route polyline, acts and draws itself, and reports when it should be removed.
 */
package lorvinia.models;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Polyline;

import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.SandDriftWidget;

public interface MovableWidget extends CollisionWidget {

	float getForceX(float delta);

	float getForceY(float delta);

	boolean isMoving();

	void setInDriftSand(SandDriftWidget sandDrift, boolean inSandDrift);

	void setRouting(Polyline polyline, MapObject mapObject, MapData mapData);

	void act(float delta);

	void draw(Batch batch, float parentAlpha);

	boolean shouldRemove();
}
