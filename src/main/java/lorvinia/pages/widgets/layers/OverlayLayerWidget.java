/*
 * Draws a tile layer as a single cover that fades while a role is under it. Each frame act zeroes
 * every cover's collision count, lets the tiles act, and each CoverTileWidget still touching its
 * remembered role adds one to its cover's count. A role's contact, reported through
 * updateCollision, fades the whole cover at once. A cover whose count is still zero after the
 * tiles act is made opaque again. Each onMapInit call builds one Cover holding every non-null tile
 * of the layer.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapRect;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;

public class OverlayLayerWidget extends MapLayerWidget {
    /**
     * One Cover per onMapInit call; act walks all of them before and after the tiles act.
     */
    private Array<Cover> covers = new Array<Cover>();

    @Override
    public void act(float delta) {
        for (Cover cover : covers) {
            // The count must start at zero each frame, so only contacts counted during this
            // frame's super.act keep a cover faded.
            cover.collision = 0;
        }
        super.act(delta);
        for (Cover cover : covers) {
            // The isVisiable check keeps an already opaque cover from resetting all its tiles
            // every frame.
            if (cover.collision == 0 && !cover.isVisiable) {
                cover.setVisiable(true);
            }
        }
    }

    @Override
    protected void onMapInit(MapData boundary, TiledMapTileLayer layer) {
        super.onMapInit(boundary, layer);
        Cover cover = new Cover();
        covers.add(cover);
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                if (tiles[x][y] != null)
                    cover.addTile(tiles[x][y]);
            }
        }
    }

    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        // Every cell becomes a CoverTileWidget, which Cover.addTile relies on when it casts.
        return new CoverTileWidget(mapTile);
    }

    private class Cover extends MapRect {
        /**
         * Number of role contacts counted this frame; act resets it before the tiles act and reads
         * it after.
         */
        int collision;
        boolean isVisiable = true;
        Array<CoverTileWidget> tiles = new Array<CoverTileWidget>();

        public final void addTile(TileWidget tileWidget) {
            CoverTileWidget ctw = (CoverTileWidget) tileWidget;
            tiles.add(ctw);
            ctw.cover = this;
        }

        public final void setVisiable(boolean isVisiable) {
            // Does nothing when the state is unchanged, so several tiles reporting in one frame
            // change the tiles' colors only once.
            if (isVisiable != this.isVisiable) {
                this.isVisiable = isVisiable;
                for (CoverTileWidget cw : tiles) {
                    cw.setVisiable(isVisiable);
                }
            }
        }
    }

    public final class CoverTileWidget extends AnimationTileWidget {
        Cover cover;
        /**
         * The role that touched this tile; kept while it still collides, then cleared so the tile
         * stops counting.
         */
        RoleWidget roleWidget;
        boolean isVisiable = true;

        public CoverTileWidget(TiledMapTile tile) {
            super(tile);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Adds one contact per frame while the role still touches this tile; once it no longer
            // does, the role is dropped.
            if (roleWidget != null) {
                if(roleWidget.isCollisionTile(this)){
                    cover.collision++;
                }else{
                    roleWidget = null;
                }
            }
        }

        /**
         * Only the alpha changes, to 1 when shown and 0.45 when faded; the tile keeps drawing
         * either way.
         */
        public final void setVisiable(boolean isVisiable) {
            if (isVisiable) {
                this.setColor(1, 1, 1, 1);
            } else {
                this.setColor(1, 1, 1, 0.45f);
            }
        }

        /**
         * Every movable and direction gets an event and passes through, so the cover takes part in
         * collisions only to learn about roles.
         */
        @Override
        public boolean hasEvent(MovableWidget moveableWidget, Direction direction) {
            return true;
        }

        @Override
        public boolean isThrough(MovableWidget moveableWidget, Direction dir) {
            return true;
        }

        @Override
        protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
            super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
            // Turns on alpha drawing for texture skins; AnimationTileWidget.draw passes
            // getColor().a, which setVisiable lowers to 0.45.
            if (skin instanceof TextureTileSkin) {
                ((TextureTileSkin) skin).setDrawAlpha(true);
            }
        }

        @Override
        public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction direction, boolean isCollision) {
            // Only RoleWidget contacts fade the cover and are tracked; other movables are ignored.
            if (moveableWidget instanceof RoleWidget) {
                cover.setVisiable(false);
                cover.collision++;
                roleWidget = (RoleWidget) moveableWidget;
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (isVisiable)
                super.draw(batch, parentAlpha);
        }
    }
}
