/*
 * Plays one PsdAnimation as a tile skin, with a start delay, a play count and left or right
 * facing, and can overlay a PsdAnimationArray at the same time. The skin is set up from tile
 * attributes, from a single animation or from an array. act advances stateTime. For NORMAL play
 * mode it also counts finished runs, restarts after the delay until the loop count is reached, and
 * calls onAnimationFinished on each finish. draw renders the current drawing and then every
 * animation in the array at the same clock. face flips the current drawing's sprites horizontally
 * when facing right.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Vector2;

import lorvinia.models.Direction;
import lorvinia.pages.models.TileAttr;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.PsdAnimationArray;

public class AnimateTileSkin implements TileSkin {

    protected boolean originCenter;
    protected Direction face = Direction.left;
    /**
     * stateTime can be negative, meaning delay is still left. While it is below zero, draw shows
     * frame 0.
     */
    private float stateTime, frameDuration;
    private PsdAnimation drawing, source;
    private boolean isPlaying;
    /**
     * loop is the number of runs wanted, with zero or less meaning endless looping. playTimes
     * counts the runs completed so far.
     */
    private int loop, playTimes;
    private boolean isScaleSupport;
    private PsdAnimationArray drawingArray;

    public AnimateTileSkin(TiledMapTile tile, TileAttr attr) {
        initAnimation(attr);
    }

    public AnimateTileSkin(PsdAnimation drawing) {
        this.source = drawing;
        this.drawing = drawing;
        loop = 1;
        isPlaying = true;
    }
    
    public AnimateTileSkin(PsdAnimationArray drawingArray) {
        this.drawingArray = drawingArray;
        loop = 1;
        isPlaying = true;
    }

    protected void initAnimation(TileAttr attr) {
        // If anything fails, such as a missing fs.path or an animation that will not load, the
        // error is printed and drawing stays null, so this skin draws nothing of its own.
        try {
            frameDuration = attr.get("fs.t", Float.class, 0.5f);
            float delay = attr.get("fs.delay", Float.class, 0f);
            loop = attr.get("fs.loop", Integer.class, 0);
            isPlaying = attr.get("fs.play", Integer.class, 0) == 1;
            String fsPath = attr.get("fs.path", String.class);
            source = MapUtil.translate("skins", fsPath);
            source.loop = loop;
            source.delay = delay;
            source.name = fsPath;
            // A positive loop uses NORMAL mode, so act can detect each finished run. Zero loops
            // forever.
            Animation.PlayMode mode = loop > 0 ? Animation.PlayMode.NORMAL : Animation.PlayMode.LOOP;
            source.animation.setPlayMode(mode);
            // fs.t is the time for the whole cycle, so it is split over source.length. For
            // example, 0.5 with a length of 5 gives 0.1 s per key frame.
            source.animation.setFrameDuration(frameDuration / source.length);
            if (isPlaying) {
                // Starting at minus the delay shows frame 0 until the delay has passed. When not
                // playing, stateTime stays 0.
                stateTime = -delay;
            }
            drawing = source;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void act(float delta) {
        if (isPlaying) {
            stateTime += delta;
        }
        // Only NORMAL mode ever finishes. The finish is tested after the time step, so the step
        // that reaches the end is counted in the same call.
        if (drawing != null && drawing.animation.getPlayMode() == Animation.PlayMode.NORMAL && drawing.animation.isAnimationFinished(stateTime) && isPlaying) {
            playTimes++;
            // Example with loop 2: the first finish sets playTimes to 1 and rewinds to -delay; the
            // second sets it to 2 and stops. Both finishes call onAnimationFinished.
            if (playTimes == loop) {
                isPlaying = false;
            } else {
                stateTime = -drawing.delay;
            }
            onAnimationFinished(drawing);
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        if(drawing != null) {
            // The single drawing and the array share stateTime, so their frames advance together.
            draw(batch, x, y, rotation, parentAlpha, scale, drawing);
        }
        if(drawingArray != null) {
            for(PsdAnimation pa : drawingArray) {
                draw(batch, x, y, rotation, parentAlpha, scale, pa);
            }
        }
    }

    private final void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale, PsdAnimation drawing) {
        int index = 0;
        if (stateTime >= 0) {
            index = drawing.animation.getKeyFrameIndex(stateTime);
        }
        Sprite sp = (Sprite) drawing.animation.getKeyFrames()[index];
        Vector2 pos = drawing.offsets.get(index);
        sp.setPosition(pos.x + x, pos.y + y);
        if (originCenter && sp.getOriginX() == 0) {
            sp.setOriginCenter();
        }
        // Rotation and alpha are applied on every draw, so an alpha of zero hides the sprite.
        // Scale is applied only after setScaleSupport(true).
        sp.setRotation(rotation);
        if (isScaleSupport) {
            sp.setScale(scale);
        }
        sp.setAlpha(parentAlpha);
        sp.draw(batch);
    }

    @Override
    public float getWidth() {
        // Size comes from the source animation, not from the one currently drawn, or from the
        // first of the array when the skin was built from an array alone.
        return source != null ? source.width : drawingArray.first().width;
    }

    @Override
    public float getHeight() {
        return source != null ? source.height : drawingArray.first().height;
    }

    public AnimateTileSkin setOriginCenter(boolean originCenter) {
        this.originCenter = originCenter;
        return this;
    }

    protected void onAnimationFinished(PsdAnimation drawing) {

    }

    public void setDrawing(PsdAnimation drawing) {
        if (drawing == null) {
            // A null drawing restores the animation the skin was built with.
            this.drawing = source;
        } else {
            this.drawing = drawing;
        }
        // Reapplying the facing gives the new drawing's sprites the current flip.
        face(face);
        // The play count, the delay and the play mode are all taken from the new drawing's own
        // loop and delay fields, and the run count starts again.
        loop = this.drawing.loop;
        stateTime = -this.drawing.delay;
        playTimes = 0;
        isPlaying = true;
        if (this.drawing.loop == 0) {
            this.drawing.animation.setPlayMode(Animation.PlayMode.LOOP);
        } else {
            this.drawing.animation.setPlayMode(Animation.PlayMode.NORMAL);
        }
    }
    
    public void setDrawingArray(PsdAnimationArray drawingArray) {
        this.drawingArray = drawingArray;
    }

    public void face(Direction faceTo) {
        face = faceTo;
        if (drawing != null) {
            TextureRegion[] all = drawing.getKeyFrames();
            for (TextureRegion region : all) {
                Sprite sprite = (Sprite) region;
                // Only right flips the sprites; every other direction draws them unflipped.
                sprite.setFlip(face == Direction.right, false);
            }
        }

    }

    public final Direction getFace() {
        return face;
    }

    public void play(int times) {
        if (drawing != null) {
            loop = times;
            playTimes = 0;
            stateTime = -drawing.delay;
            isPlaying = true;
            // Does nothing without a drawing. Zero or less loops forever; a positive count is
            // counted down in act.
            if (times <= 0) {
                drawing.animation.setPlayMode(Animation.PlayMode.LOOP);
            } else {
                drawing.animation.setPlayMode(Animation.PlayMode.NORMAL);
            }
        }
    }

    public void stop() {
        isPlaying = false;
        // Time goes back to zero and act stops advancing it, so frame 0 is shown.
        stateTime = 0;
    }

    public void setScaleSupport(boolean isScaleSupport) {
        this.isScaleSupport = isScaleSupport;
    }
}
