/*
 * Base layer that turns one Tiled tile layer into a column-by-row grid of TileWidgets, then acts,
 * draws and hit-tests them. init stores the map and config, sizes the grid and calls onMapInit,
 * which asks onCreateTileWidget for a widget per non-empty cell. Subclasses change the layer by
 * overriding those two hooks. act and draw walk only the visible cell range given by MapData, and
 * getCollision scans the cells of a MapRect. init must run before draw or the attribute helpers,
 * since they read the fields it sets without checks.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import lorvinia.models.Direction;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapRect;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 地图图层 */
public class MapLayerWidget extends Actor {
    /**
     * Indexed [column][row] with row 0 at the bottom; null marks an empty cell or a removed tile.
     */
    protected TileWidget[][] tiles;
    protected MapTiledConfig tiledConfig;
    protected MapData map;
    protected TiledMapTileLayer layer;
    /**
     * Set once onMapInit keeps any tile; while it is false, act skips the grid walk.
     */
    protected boolean hasTile;
    /** 跳过无 thru 属性的地形 tile */
    protected boolean skipGround;
    /** 使用 TiledMapRenderer 绘制 */
    protected boolean usedTiledMapRenderer;

    public void init(MapData mapBoundary, TiledMapTileLayer layer, MapTiledConfig tiledConfig) {
        this.map = mapBoundary;
        this.tiles = new TileWidget[mapBoundary.getColumns()][mapBoundary.getRows()];
        this.tiledConfig = tiledConfig;
        this.layer = layer;
        this.setName(layer.getName());
        // Runs last, so overrides can rely on map, tiles, tiledConfig and layer already being set.
        onMapInit(mapBoundary, layer);
    }

    /** @param mapBoundary 地图地形区间大小 */
    protected void onMapInit(MapData mapBoundary, TiledMapTileLayer layer) {
        int tileWidth = mapBoundary.getTileWidth(), tileHeight = mapBoundary.getTileHeight();
        // 地图坐标系 从左往右，从下往上，逐行通读
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                if (cell != null && cell.getTile() != null) {
                    TiledMapTile mapTile = cell.getTile();
                    // 创建 tile
                    TileWidget tileWidget = onCreateTileWidget(x, y, cell, mapTile);
                    // 地形图需要判断是否可穿过
                    TileAttrMap tileAttrMap = getAttrMap(mapTile);
                    // When skipGround is on, a widget is kept only if its attribute map has
                    // "thru". Tiles with no attribute map are always kept. The widget was already
                    // built above, so anything onCreateTileWidget does happens whether or not it
                    // is kept.
                    if (!skipGround || tileAttrMap == null || tileAttrMap.has("thru")) {
                        if (tileWidget != null) {
                            hasTile = true;
                            // 初始化
                            tileWidget.setRotation(cell);
                            tileWidget.setSize(mapBoundary.getTileWidth(), mapBoundary.getTileHeight());
                            tileWidget.initMapAttrs(getAttrMap(mapTile), mapTile, map);
                            // Position is cell index times tile size, e.g. cell (3, 2) with 32x32
                            // tiles lands at (96, 64).
                            tileWidget.setPosition(x * tileWidth, y * tileHeight);
                            // 加入 tiles
                            this.tiles[x][y] = tileWidget;
                        }
                    }
                }
            }
        }
    }

    /**
     * Default factory: a plain TileWidget, or an AnimationTileWidget when the tile has a "skin"
     * attribute. Returning null leaves the cell empty.
     */
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        // 判断皮肤，无皮肤时使用一般 tile 画法
        TileAttr skin = getAttr(mapTile, "skin");
        if (skin == null) {
            return new TileWidget(mapTile);
        }
        // 否则使用动画 tile 画法
        return new AnimationTileWidget(mapTile);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (tiles == null) {
            return;
        }
        // 遍历可视范围的 tile，移除应移除的 tile
        if (hasTile) {
            // Bounds are inclusive. A tile outside the view is neither acted nor removed until it
            // comes into view. Nulling a removed tile also drops it from draw and getCollision.
            for (int x = map.getMapLeft(); x <= map.getMapRight(); x++) {
                for (int y = map.getMapBottom(); y <= map.getMapTop(); y++) {
                    if (tiles[x][y] != null) {
                        if( tiles[x][y].shouldRemove()){
                            tiles[x][y]=null;
                        }else{
                            tiles[x][y].act(delta);
                        }                     
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // 遍历可视范围的 tile
        for (int x = map.getMapLeft(); x <= map.getMapRight(); x++) {
            for (int y = map.getMapBottom(); y <= map.getMapTop(); y++) {
                // Draws column by column, bottom to top within each column, so later cells paint
                // over earlier ones where they overlap.
                if (tiles[x][y] != null) {
                    tiles[x][y].draw(batch, parentAlpha);
                }
            }
        }
    }

    /**
     * <pre>
     * 获取此图层在矩形框 dir 方向边上可碰撞的 Tile
     * dir 为 null 时检查整个矩形框
     * </pre>
     * 
     * @param out       回传数据。回传碰撞结果
     */
    protected void getCollision(Collision collision, MapRect mapRect, Array<TileWidget> out) {
        // Hits are appended; out is not cleared here, so entries from earlier calls stay in it.
        if (tiles == null) {
            return;
        }
        // With a direction, only the rectangle's edge on that side is scanned. For example, bottom
        // with left 2, right 4 and bottom 5 tests cells (2,5), (3,5) and (4,5). Indices must lie
        // inside the grid, as they are used directly.
        if (mapRect.dir == Direction.bottom) {
            for (int x = mapRect.left; x <= mapRect.right; x++) {
                TileWidget tileWidget = tiles[x][mapRect.bottom];
                if (tileWidget != null && tileWidget.isCollision(collision)) {
                    out.add(tileWidget);
                }
            }
        } else if (mapRect.dir == Direction.left) {
            for (int y = mapRect.bottom; y <= mapRect.top; y++) {
                TileWidget tileWidget = tiles[mapRect.left][y];
                if (tileWidget != null && tileWidget.isCollision(collision)) {
                    out.add(tileWidget);
                }
            }
        } else if (mapRect.dir == Direction.right) {
            for (int y = mapRect.bottom; y <= mapRect.top; y++) {
                TileWidget tileWidget = tiles[mapRect.right][y];
                if (tileWidget != null && tileWidget.isCollision(collision)) {
                    out.add(tileWidget);
                }
            }
        } else if (mapRect.dir == Direction.top) {
            for (int x = mapRect.left; x <= mapRect.right; x++) {
                TileWidget tileWidget = tiles[x][mapRect.top];
                if (tileWidget != null && tileWidget.isCollision(collision)) {
                    out.add(tileWidget);
                }
            }
        } else if (mapRect.dir == null) {
            // With no direction, every cell of the rectangle, both ends inclusive, is tested.
            for (int x = mapRect.left; x <= mapRect.right; x++) {
                for (int y = mapRect.bottom; y <= mapRect.top; y++) {
                    TileWidget tileWidget = tiles[x][y];
                    if (tileWidget != null && tileWidget.isCollision(collision)) {
                        out.add(tileWidget);
                    }
                }
            }
        }
    }

    protected final TileAttrMap getAttrMap(String id) {
        return tiledConfig.getAttrMap(id);
    }

    protected final boolean has(String id) {
        return tiledConfig.has(id);
    }

    protected final <T> T get(String id, String key, Class<T> type) {
        return tiledConfig.get(id, key, type);
    }

    protected final <T> T get(String id, String key, Class<T> type, T defaultValue) {
        return tiledConfig.get(id, key, type, defaultValue);
    }

    /**
     * Returns the tile's "id" property. A non-String value raises a ClassCastException that is
     * caught and printed, giving null; a missing property map also gives null.
     */
    protected final String getId(TiledMapTile tile) {
        try {
            MapProperties properties = tile.getProperties();
            if (properties != null) {
                return (String) properties.get("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chains getId and the config lookup; null at either step yields null, so getAttr callers need
     * only one null check.
     */
    protected final TileAttrMap getAttrMap(TiledMapTile tile) {
        String id = getId(tile);
        if (id != null) {
            return getAttrMap(id);
        }
        return null;
    }

    protected final TileAttr getAttr(TiledMapTile tile, String name) {
        TileAttrMap attrMap = getAttrMap(tile);
        if (attrMap != null) {
            return attrMap.getAttr(name);
        }
        return null;
    }

    /** 设置隐藏道具，由子类实现 */
    public void onSetCarries(Array<HiddenItemLayerWidget.ItemPack> carries) {}

    /**
     * Tiles live in the array rather than as children of this Actor, so the stage has to be passed
     * to each one by hand.
     */
    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        if (tiles != null) {
            for (int x = 0; x < tiles.length; x++) {
                for (int y = 0; y < tiles[x].length; y++) {
                    if (tiles[x][y] != null) {
                        tiles[x][y].setStage(stage);
                    }
                }
            }
        }
    }

    /**
     * Read in onMapInit, so it must be set before init to change which tiles are kept.
     */
    public final void setSkipGround(boolean skipGround) {
        this.skipGround = skipGround;
    }

    public final boolean isSkipGround() {
        return skipGround;
    }

    public final void setUsedTiledMapRenderer(boolean usedTiledMapRenderer) {
        this.usedTiledMapRenderer = usedTiledMapRenderer;
    }

    public final boolean isUsedTiledMapRenderer() {
        return usedTiledMapRenderer;
    }

    public TiledMapTileLayer getLayer() {
		return layer;
	}
}
