/*
 * Draws every animation of a PsdAnimationArray stacked at one position, all driven by a single
 * shared clock. act advances stateTime while playing. draw looks up each animation's key frame for
 * that time, moves its sprite by that frame's offset and draws it. play and stop reset the clock
 * to zero. The face value is only stored and returned; it does not change the drawing here.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import lorvinia.models.Direction;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.PsdAnimationArray;

public class AnimateArrayTileSkin implements TileSkin {

    protected boolean originCenter;
    protected Direction face = Direction.left;
    private float stateTime;
    private boolean isPlaying;
    private PsdAnimationArray drawingArray;

    public AnimateArrayTileSkin(PsdAnimationArray drawingArray){
        this.drawingArray = drawingArray;
        isPlaying = true;
    }
    
    @Override
    public void act(float delta) {
        if (isPlaying) {
            stateTime += delta;
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        if(drawingArray != null) {
            for(PsdAnimation pa : drawingArray) {
                draw(batch, x, y, rotation, parentAlpha, pa);
            }
        }
    }

    private final void draw(Batch batch, float x, float y, float rotation, float parentAlpha, PsdAnimation drawing) {
        int index = 0;
        // The offset list is read with the same frame index, so each animation needs at least as
        // many offsets as key frames.
        if (stateTime >= 0) {
            index = drawing.animation.getKeyFrameIndex(stateTime);
        }
        // Every key frame must be a Sprite. Position, rotation and alpha are written onto the
        // sprite itself and stay there after the draw.
        Sprite sp = (Sprite) drawing.animation.getKeyFrames()[index];
        Vector2 pos = drawing.offsets.get(index);
        sp.setPosition(pos.x + x, pos.y + y);
        if (rotation != 0) {
            // The origin is centered only while it is still zero, so an origin set elsewhere is
            // kept.
            if (originCenter && sp.getOriginX() == 0) {
                sp.setOriginCenter();
            }
            sp.setRotation(rotation);
        }
        // An alpha of zero leaves whatever alpha the sprite already had.
        if (parentAlpha != 0) {
            sp.setAlpha(parentAlpha);
        }
        sp.draw(batch);
    }

    @Override
    public float getWidth() {
        // The size comes from the first animation, so the array must be non-null and non-empty.
        return drawingArray.first().width;
    }

    @Override
    public float getHeight() {
        return drawingArray.first().height;
    }

    public AnimateArrayTileSkin setOriginCenter(boolean originCenter) {
        this.originCenter = originCenter;
        return this;
    }

    protected void onAnimationFinished(PsdAnimation drawing) {

    }

    public void setDrawingArray(PsdAnimationArray drawingArray) {
        this.drawingArray = drawingArray;
    }

    public void face(Direction faceTo) {
        face = faceTo;
    }

    public final Direction getFace() {
        return face;
    }

    public void play(int loop) {
        if(drawingArray != null) {
            stateTime = 0;
            isPlaying = true;
            for(PsdAnimation drawing : drawingArray) {
                // Zero repeats each animation forever. Any other value plays each one once and
                // holds the last frame; runs are not counted here.
                if (loop == 0) {
                    drawing.animation.setPlayMode(Animation.PlayMode.LOOP);
                } else {
                    drawing.animation.setPlayMode(Animation.PlayMode.NORMAL);
                }
            }
        }
    }

    public void stop() {
        isPlaying = false;
        stateTime = 0;
    }

}
