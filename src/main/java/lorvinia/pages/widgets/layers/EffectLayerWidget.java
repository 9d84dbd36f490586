/*
 * A map layer with no tiles: onMapInit is empty, so it only holds MovableWidget effects added at
 * runtime through addEffect. act advances every effect and then drops those whose shouldRemove
 * returns true. draw renders the rest in insertion order.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 效果层 */
public class EffectLayerWidget extends MapLayerWidget {

    /** 未初始化地图 */
    @Override
    protected void onMapInit(MapData mapBoundary, TiledMapTileLayer layer) {

    }

    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        return null;
    }

    private Array<MovableWidget> effects = new Array<MovableWidget>();

    public final void addEffect(MovableWidget effect) {
        effects.add(effect);
    }

    @Override
    public void act(float delta) {
        for (MovableWidget e : effects) {
            e.act(delta);
        }
        // 移除应移除的效果
        for (int i = 0; i < effects.size; i++) {
            MovableWidget e = effects.get(i);
            if (e.shouldRemove()) {
                effects.removeIndex(i);
                i--;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (MovableWidget e : effects) {
            e.draw(batch, parentAlpha);
        }
    }
}
