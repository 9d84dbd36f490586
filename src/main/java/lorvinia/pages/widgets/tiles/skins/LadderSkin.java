/*
 * Draws a multi-layer PsdAnimation as a still picture and keeps turning its leftmost and rightmost
 * layers. The constructor finds the layers with the lowest and highest x offset and centers their
 * origins. It then builds a one-second RelativeTemporalAction that restarts itself when it ends.
 * Each act call feeds time to this action, which adds baseRotation degrees per second to both
 * layers, in opposite directions when opposite is set. draw places every layer at its offset.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;

public class LadderSkin implements TileSkin{
    PsdAnimation psdAnimation;
    Sprite left, right;
    float baseRotation;
    float leftRotation;
    float rightRotation;
    boolean opposite;
    RelativeTemporalAction relativeTemporalAction;

    public LadderSkin(String skin, String path) {
        psdAnimation = MapUtil.translate(skin, path);
        // Offsets are cut to int before comparing, and strict tests keep the first index on a tie.
        // With one layer, both sides point at it. With no offsets, both indexes stay -1 and the
        // array access below throws.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, leftIndex = -1, rightIndex = -1;
        for (int j = 0; j < psdAnimation.offsets.size; j++) {
            Vector2 pos = psdAnimation.offsets.get(j);
            if (pos.x < minX) {
                minX = (int) pos.x;
                leftIndex = j;
            }
            if (pos.x > maxX) {
                maxX = (int) pos.x;
                rightIndex = j;
            }
        }
        TextureRegion[] all = psdAnimation.getKeyFrames();
        left = (Sprite) all[leftIndex];
        right = (Sprite) all[rightIndex];
        left.setOriginCenter();
        right.setOriginCenter();
        relativeTemporalAction = new RelativeTemporalAction() {

            @Override
            protected void updateRelative(float percentDelta) {
                if (opposite) {
                    // percentDelta is the share of the one-second duration that passed since the
                    // last update, so each layer turns baseRotation degrees per second. For
                    // example, 90 over a 0.5 s step adds 45. Opposite turns the right layer the
                    // other way.
                    leftRotation += baseRotation * percentDelta;
                    rightRotation -= baseRotation * percentDelta;
                } else {
                    leftRotation += baseRotation * percentDelta;
                    rightRotation += baseRotation * percentDelta;
                }
                left.setRotation(leftRotation);
                right.setRotation(rightRotation);

            }

            @Override
            protected void end() {
                // Restarting at the end keeps the turning going for as long as act is called.
                this.restart();
            }

        };
        relativeTemporalAction.setDuration(1);
    }

    public void setBaseRotation(float r, boolean opposite) {
        baseRotation = r;
        this.opposite = opposite;
    }

    @Override
    public void act(float delta) {
        relativeTemporalAction.act(delta);
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        TextureRegion[] regions = psdAnimation.getKeyFrames();
        // Layers are drawn from the last key frame to the first, so earlier frames land on top.
        for (int j = regions.length - 1; j >= 0; j--) {
            Vector2 offset = psdAnimation.offsets.get(j);
            Sprite s = (Sprite) regions[j];
            s.setPosition(offset.x + x, offset.y + y);
            s.draw(batch);
        }
    }

    @Override
    public float getWidth() {
        return psdAnimation.width;
    }

    @Override
    public float getHeight() {
        return psdAnimation.height;
    }
}
