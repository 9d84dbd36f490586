/*
 * Builds widgets only for tiles with the "砖块" or "driftSand" attribute, and leaves every other
 * cell empty. onSetCarries takes ItemPack entries such as those HiddenItemLayerWidget collects. It
 * gives each entry's item to the BrickTileWidget at the same map cell.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import lorvinia.pages.widgets.tiles.BrickTileWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 动画层 */
public class AnimationLayerWidget extends MapLayerWidget {
    
    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        // The "砖块" check runs first, so a tile that carries both attributes becomes a brick.
        if (getAttr(mapTile,  "砖块") != null) {
            return new BrickTileWidget(mapTile);
        } else if (getAttr(mapTile, "driftSand") != null) {
            return new SandDriftWidget(mapTile);
        }
        return null;
    }

    @Override
    public void onSetCarries(Array<HiddenItemLayerWidget.ItemPack> carries) {
        for (HiddenItemLayerWidget.ItemPack itemPack : carries) {
            // An item whose cell holds no brick in this layer is skipped and stays unattached.
            if (tiles[itemPack.mx][itemPack.my] != null && tiles[itemPack.mx][itemPack.my] instanceof BrickTileWidget) {
                BrickTileWidget brickTileWidget = (BrickTileWidget) tiles[itemPack.mx][itemPack.my];
                brickTileWidget.setCarryItem(itemPack.carry);
            }
        }
    }
}
