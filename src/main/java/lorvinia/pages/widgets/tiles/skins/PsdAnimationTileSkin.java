/*
 * Plays one named animation taken from a PsdAnimationArray and draws its current frame, with an
 * optional callback when a one-shot play completes. play(key) or playOnce select the drawing by
 * key and reset the clock, and act advances it. draw picks the key frame, centers it horizontally
 * using the offset and the scale, and draws it. When playOnce left a listener and the time has
 * passed the animation's duration, draw notifies the listener once. Scale and flip are passed on
 * to the whole array.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.PsdAnimationArray;

public class PsdAnimationTileSkin implements TileSkin {

    protected boolean originCenter;
    private float stateTime;
    private boolean isPlaying;
    private PsdAnimationArray drawingArray;
    /**
     * Stays null until a key is played, and the draw methods skip drawing until then. play(int)
     * does not set it.
     */
    private PsdAnimation drawing;
    private String playKey;
    private OnPlayOnceListener listener;
    private float scale = 1f;

    public PsdAnimationTileSkin(PsdAnimationArray drawingArray){
        this.drawingArray = drawingArray;
        isPlaying = true;
    }

    public void play(String key) {
        drawing = drawingArray.get(key);
        playKey = key;
        stateTime = 0;
        isPlaying = true;
    }

    public final float playOnce(String key, OnPlayOnceListener listener) {
        drawing = drawingArray.get(key);
        this.listener = listener;
        playKey = key;
        // NORMAL mode holds the last frame. The returned duration lets a caller time the end of
        // the run.
        drawing.animation.setPlayMode(Animation.PlayMode.NORMAL);
        stateTime = 0;
        isPlaying = true;
        return drawing.animation.getAnimationDuration();
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
        drawingArray.setScale(scale);
    }

    public final void setFlip(boolean flipX, boolean flipY) {
        drawingArray.setFlip(flipX, flipY);
    }

    public final void setFlipX(boolean flipX) {
        // Horizontal flip is set and vertical flip reset to false. setFlipY does the reverse.
        drawingArray.setFlip(flipX, false);
    }

    public final void setFlipY(boolean flipY) {
        drawingArray.setFlip(false, flipY);
    }

    public String getPlayKey() {
        return playKey;
    }

    @Override
    public void act(float delta) {
        if (isPlaying) {
            stateTime += delta;
        }
    }

    public final void drawN(Batch batch, float x, float y,float parentAlpha) {
        if (drawing != null) {
            draw(batch, x, y, 0, parentAlpha, drawing, null);
        }
    }

    public void draw(Batch batch, float x, float y, float rotation, Color color) {
        if (drawing != null) {
            draw(batch, x, y, rotation, 1, drawing, color);
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        if (drawing != null) {
            draw(batch, x, y, rotation, parentAlpha, drawing, null);
        }
    }

    private final void draw(Batch batch, float x, float y, float rotation, float parentAlpha, PsdAnimation drawing, Color color) {
        int index = 0;
        if (stateTime >= 0) {
            index = drawing.animation.getKeyFrameIndex(stateTime);
        }
        Sprite sp = (Sprite) drawing.animation.getKeyFrames()[index];
        if(color != null) {
            // A color replaces the whole tint. Otherwise alpha is written only when it is not 1.
            sp.setColor(color);
        }
        else if(parentAlpha != 1) {
            sp.setAlpha(parentAlpha);
        }
        Vector2 pos = drawing.offsets.get(index);
        // The frame is centered on the x offset, scaled. For example, pos.x 20, width 100 and
        // scaleX 1 give k = -40, so the sprite is drawn at x - 40. The y offset is added unscaled.
        float k = (pos.x - sp.getWidth()) * sp.getScaleX() * 0.5f;
        sp.setPosition(x + k, pos.y + y);
        if (rotation != 0) {
            if (originCenter && sp.getOriginX() == 0) {
                sp.setOriginCenter();
            }
            sp.setRotation(rotation);
        }
        sp.draw(batch);

        // Tested after drawing, so the listener fires on the first draw whose time is past the
        // duration and is then cleared. It fires only once, and only if draw keeps being called.
        if(listener != null && stateTime > drawing.animation.getAnimationDuration()) {
            listener.onComplete(null);
            listener = null;
        }
    }

    @Override
    public float getWidth() {
        return drawingArray.first().width;
    }

    @Override
    public float getHeight() {
        return drawingArray.first().height;
    }

    public PsdAnimationTileSkin setOriginCenter(boolean originCenter) {
        this.originCenter = originCenter;
        return this;
    }

    protected void onAnimationFinished(PsdAnimation drawing) {

    }

    public void setDrawingArray(PsdAnimationArray drawingArray) {
        this.drawingArray = drawingArray;
    }

    /**
     * Sets the play mode on every animation and rewinds, but keeps the drawing already chosen by
     * key. Zero means loop forever.
     */
    public void play(int loop) {
        if(drawingArray != null) {
            stateTime = 0;
            isPlaying = true;
            for(PsdAnimation drawing : drawingArray) {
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
