/*
 * Draws movable widgets instead of tiles: it creates no tile widgets, does no per-frame work, and
 * draws the nested list given to setArray in order, outer list first, so later widgets are drawn
 * over earlier ones.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import lorvinia.models.MovableWidget;
import lorvinia.pages.widgets.tiles.TileWidget;

public class RoleLayerWidget extends MapLayerWidget {
    private Array<Array<MovableWidget>> array;

    public void setArray(Array<Array<MovableWidget>> array) {
        this.array = array;
    }

    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        return null;
    }

    @Override
    public void act(float delta) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // This class never sets array itself; setArray must run before the first draw, or this
        // loop fails on null.
        for (Array<MovableWidget> widgets : array) {
            for (MovableWidget moveableWidget : widgets) {
                moveableWidget.draw(batch, parentAlpha);
            }
        }
    }
}
