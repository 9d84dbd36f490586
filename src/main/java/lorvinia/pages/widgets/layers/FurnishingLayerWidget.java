package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import lorvinia.pages.models.TileAttr;
import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.TileWidget;

/** 装饰层 */
public class FurnishingLayerWidget extends MapLayerWidget {
    
    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        // 判断皮肤，无皮肤时使用一般 tile 画法
        TileAttr skin = getAttr(mapTile, "skin");
        if (skin == null) {
            return new TileWidget(mapTile);
        }
        // 否则使用动画 tile 画法
        return new AnimationTileWidget(mapTile);

    }

    private SpriteBatch spriteBatch = new SpriteBatch();

    @Override
    public void act(float delta) {
        super.act(delta);
        // 向左多处理三格
        int left = map.getMapLeft();
        // The base act has already acted the visible columns; this acts the three columns left of
        // the view so tiles just off the left edge still update. The shift stops at column 0: left
        // 2 gives 0.
        left = Math.max(0, left - 3);
        for (int x = left; x < map.getMapLeft(); x++) {
            for (int y = map.getMapBottom(); y <= map.getMapTop(); y++) {
                if (tiles[x][y] != null) {
                    tiles[x][y].act(delta);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // 混合使用 spritebatch
        batch.end();
        // The stage batch is ended and a separate SpriteBatch draws with the same matrices, so
        // tiles land in the same place. Calling batch.begin afterwards restores the state the
        // caller expects.
        spriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
        spriteBatch.setTransformMatrix(batch.getTransformMatrix());
        spriteBatch.begin();
        // 向左多绘制三格
        int left = map.getMapLeft();
        left = Math.max(0, left - 3);
        for (int x = left; x <= map.getMapRight(); x++) {
            for (int y = map.getMapBottom(); y <= map.getMapTop(); y++) {
                if (tiles[x][y] != null) {
                    tiles[x][y].draw(spriteBatch, parentAlpha);
                }
            }
        }
        spriteBatch.end();
        batch.begin();

    }

}
