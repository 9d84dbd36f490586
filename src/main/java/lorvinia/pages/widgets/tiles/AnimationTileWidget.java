/*
 * Tile widget whose skin can be an animation. When the tile's attributes contain a skin entry, it
 * builds an AnimateTileSkin that reports finished animations to onAnimationFinished; otherwise the
 * base skin setup runs. setDrawing, face, getFace, play and getAnimateTileSkin cast the skin, so
 * they need that animated skin.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;

import lorvinia.models.Direction;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.utils.PsdAnimation;

public class AnimationTileWidget extends TileWidget {

    public AnimationTileWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        if (tileAttrMap != null && tileAttrMap.getAttr("skin") != null) {
            TileAttr skinAttr = tileAttrMap.getAttr("skin");
            skin = new AnimateTileSkin(mapTile, skinAttr) {
                @Override
                protected void onAnimationFinished(PsdAnimation drawing) {
                    // Forwards to the outer widget, so subclasses react by overriding
                    // onAnimationFinished, which is empty here.
                    AnimationTileWidget.this.onAnimationFinished(drawing);
                }
            };
        } else {
            super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
        }
    }

    /**
     * Throws ClassCastException if the tile had no skin attribute and the base skin was used.
     */
    public void setDrawing(PsdAnimation animation) {
        ((AnimateTileSkin) skin).setDrawing(animation);
    }

    public void face(Direction face) {
        ((AnimateTileSkin) skin).face(face);
    }

    public final Direction getFace() {
        return ((AnimateTileSkin) skin).getFace();
    }

    public void play(int loop) {
        ((AnimateTileSkin) skin).play(loop);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isVisible()) {
            // The actor's own alpha from getColor() is passed rather than parentAlpha, so setColor
            // controls transparency; debug drawing comes after the skin.
            skin.draw(batch, getX(), getY(), getRotation(), getColor().a, getScaleX());
            onDrawDebug(batch, parentAlpha);
        }
    }

    protected void onAnimationFinished(PsdAnimation drawing) {

    }

    protected final AnimateTileSkin getAnimateTileSkin() {
        return (AnimateTileSkin) skin;
    }
}
