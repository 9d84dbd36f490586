/*
 * Something that updates each frame and draws itself at a given position, rotation, alpha and
 * scale.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * What a TileWidget draws.
 */
public interface TileSkin {

    void act(float delta);

    void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale);

    float getWidth();

    float getHeight();
}
