/*
 * Reads item tiles out of the map without drawing them. onCreateTileWidget always returns null, so
 * this layer keeps no tiles. Each tile whose attributes include "item" becomes an ItemWidget,
 * recorded with its cell in carries. getCarries exposes that list in map scan order.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 道具层 */
public class HiddenItemLayerWidget extends MapLayerWidget {

    /** 隐藏道具的包装类 */
    public class ItemPack {
        /** 道具宿主的地图位置 */
        int mx;
        int my;
        /** 道具 */
        ItemWidget carry;
    }

    /**
     * Filled during init; getCarries returns this same list instance.
     */
    Array<ItemPack> carries = new Array<ItemPack>();

    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        TileAttrMap tileAttrMap = getAttrMap(mapTile);
        if (tileAttrMap != null && tileAttrMap.has("item")) {
            // 创建道具
            ItemWidget item = new ItemWidget(mapTile);
            item.initMapAttrs(tileAttrMap, mapTile, map);
            // The item is placed by cell in pixels, e.g. cell (3, 2) with 32-pixel tiles sits at
            // (96, 64).
            item.setPosition(map.getTileWidth() * x, map.getTileHeight() * y);
            // 将道具存入道具列表
            ItemPack itemPack = new ItemPack();
            itemPack.mx = x;
            itemPack.my = y;
            itemPack.carry = item;
            carries.add(itemPack);
        }
        return null;
    }

    public Array<ItemPack> getCarries() {
        return carries;
    }

}
