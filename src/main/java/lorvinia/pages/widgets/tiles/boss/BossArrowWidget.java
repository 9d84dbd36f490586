/*
 * An animated tile that meets the MovableWidget contract without moving: both force getters return
 * 0, isMoving reports false, and drift-sand and routing notifications are accepted and ignored, so
 * any movement logic sees it as stationary.
 */
package lorvinia.pages.widgets.tiles.boss;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;

public class BossArrowWidget extends AnimationTileWidget implements MovableWidget {
    public BossArrowWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    public float getForceX(float deltaTime) {
        return 0;
    }

    @Override
    public float getForceY(float deltaTime) {
        return 0;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDriftWidget, boolean inside) {

    }

    @Override
    public void setRouting(Polyline polyline, MapObject routeObject, MapData mapData) {

    }
}
