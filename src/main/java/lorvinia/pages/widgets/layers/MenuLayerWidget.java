/*
 * Builds a static backdrop from a Tiled layer by adding a plain TileWidget child for every
 * non-empty cell. Group's own act and draw then handle the tiles. init sizes the group to the
 * whole map and then calls onMapInit, which subclasses may override.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 菜单背景图 */
public class MenuLayerWidget extends Group {
    protected MapData mapData;

    public final void init(MapData mapBoundary, TiledMapTileLayer layer) {
        this.mapData = mapBoundary;
        // Without transform, the group draws its children offset by its position instead of
        // pushing a transform matrix.
        this.setTransform(false);
        this.setSize(mapBoundary.getMapWidth(), mapBoundary.getMapHeight());
        onMapInit(mapBoundary, layer);
    }

    /** @param mapBoundary 地图地形区间大小 */
    protected void onMapInit(MapData mapBoundary, TiledMapTileLayer layer) {
        int tileWidth = mapBoundary.getTileWidth(), tileHeight = mapBoundary.getTileHeight();
        // 地图坐标系 从左往右，从下往上，逐行通读
        for (int x = 0; x < mapBoundary.getColumns(); x++) {
            for (int y = 0; y < mapBoundary.getRows(); y++) {
                TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                if (cell != null && cell.getTile() != null) {
                    TiledMapTile mapTile = cell.getTile();
                    // 创建 tile
                    TileWidget tileWidget = new TileWidget(mapTile);
                    // 初始化
                    tileWidget.setRotation(cell);
                    tileWidget.setSize(tileWidth, tileHeight);
                    // No attribute map is passed and no skin or thru checks are made, so every
                    // tile is built the same way.
                    tileWidget.initMapAttrs(null, mapTile, mapBoundary);
                    tileWidget.setPosition(x * tileWidth, y * tileHeight);

                    this.addActor(tileWidget);
                }
            }
        }
    }
}
