/*
 * Wraps a Spine skeleton as a tile skin. Skeleton data is loaded once per json path into a static
 * cache shared by all instances, while each instance has its own Skeleton and AnimationState. act
 * advances and applies the state. Each draw method ends the caller's batch, draws the skeleton
 * through a shared static PolygonSpriteBatch using the caller's matrices, then begins the caller's
 * batch again, so these methods must be called between that batch's begin and end. play loops a
 * named animation on track 0, playOnce runs one with listener callbacks, and mix rebuilds the
 * state with crossfades.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

import java.util.HashMap;

import psd.lg0311.utils.DecryptFileHandle;
import psd.loaders.FileManage;

import lorvinia.pages.listeners.OnPlayOnceListener;

public class SpineTileSkin implements TileSkin {
    /**
     * The renderer and the polygon batch are static and built when the class is first initialized.
     * Building a PolygonSpriteBatch needs the graphics context, so this class must not be loaded
     * before graphics are up.
     */
    private static SkeletonMeshRenderer renderer;
    /**
     * Keyed by json path. Nothing in this class removes entries.
     */
    private static HashMap<String, SkeletonData> jsonCache = new HashMap<String, SkeletonData>();
    private static PolygonSpriteBatch polygonSpriteBatch;
    private Skeleton skeleton;
    private SkeletonData skeletonData;
    private AnimationState state;
    private String playKey;
    private SkeletonJson skeletonJson;

    static {
        renderer = new SkeletonMeshRenderer();
        polygonSpriteBatch = new PolygonSpriteBatch();
    }

    @Override
    public void act(float delta) {
        // update advances track time and apply poses the bones from it. World transforms are
        // computed later, in draw.
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        // Ending the caller's batch flushes its pending sprites first, so they stay beneath the
        // skeleton. Beginning it again afterwards lets the caller keep drawing.
        batch.end();
        polygonSpriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
        polygonSpriteBatch.setTransformMatrix(batch.getTransformMatrix());
        skeleton.setPosition(x, y);
        // Only alpha is changed, so a tint set through the Color overload keeps its rgb.
        skeleton.getColor().a = parentAlpha;
        // Rotation goes through the root bone. drawN leaves the rotation as it was last set.
        skeleton.getRootBone().setRotation(rotation);
        skeleton.updateWorldTransform();
        polygonSpriteBatch.begin();
        renderer.draw(polygonSpriteBatch, skeleton);
        polygonSpriteBatch.end();
        batch.begin();
    }
    
    public void draw(Batch batch, float x, float y, float rotation, Color color) {
        batch.end();
        polygonSpriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
        polygonSpriteBatch.setTransformMatrix(batch.getTransformMatrix());
        skeleton.setPosition(x, y);
        skeleton.setColor(color);
        skeleton.updateWorldTransform();
        polygonSpriteBatch.begin();
        renderer.draw(polygonSpriteBatch, skeleton);
        polygonSpriteBatch.end();
        batch.begin();
    }

    public final void drawN(Batch batch, float x, float y,float parentAlpha) {
        batch.end();
        polygonSpriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
        polygonSpriteBatch.setTransformMatrix(batch.getTransformMatrix());
        skeleton.setPosition(x, y);
        skeleton.getColor().a = parentAlpha;
        skeleton.updateWorldTransform();
        polygonSpriteBatch.begin();
        renderer.draw(polygonSpriteBatch, skeleton);
        polygonSpriteBatch.end();
        batch.begin();
    }

    @Override
    public float getWidth() {
        // Size is always reported as zero for this skin.
        return 0;
    }

    @Override
    public float getHeight() {
        return 0;
    }

    public SpineTileSkin(String path) {
        // The path has no extension; .json and .atlas are appended to it.
        this(path + ".json", path + ".atlas");
    }
    
    public SpineTileSkin(String json, String atlas) {
        this(json, atlas, false);
    }
    
    public SpineTileSkin(String json, String atlas, boolean useAsssets) {
        this(json, atlas, 1, useAsssets);
    }
    
    /**
     * The cache key is the json path only, so the scale takes effect only on the first load of
     * that path. In the non-asset case an atlas is loaded only with new data (cached data keeps the
     * atlas of its first load), and images are read through DecryptFileHandle when a decrypt code
     * is set.
     */
    public SpineTileSkin(String json, String atlas, float scale, boolean useAsssets) {
        this.skeletonData = jsonCache.get(json);
        if (useAsssets) {
            // With assets, the atlas is fetched from FileManage on every construction, but it is
            // only used when the data is not yet cached.
            skeletonJson = new SkeletonJson(FileManage.get(atlas, TextureAtlas.class));
        } else if (skeletonData == null) {
            FileHandle atlasFile = Gdx.files.internal(atlas);
            FileHandle imageDir = atlasFile.parent();
            if(DecryptFileHandle.getDecryptCode() != null) {
                // Images are read from the atlas's own folder.
                imageDir = new DecryptFileHandle(atlasFile.parent());
            }
            skeletonJson = new SkeletonJson(new TextureAtlas(atlasFile, imageDir));
        }
        if (skeletonData == null) {
            skeletonJson.setScale(scale);
            // The json is read through FileManage.file whichever branch loaded the atlas.
            skeletonData = skeletonJson.readSkeletonData(FileManage.file(json));
            jsonCache.put(json, skeletonData);
        }
        skeleton = new Skeleton(skeletonData);
        state = new AnimationState(new AnimationStateData(skeletonData));
    }

    public final float getScale() {
        // Read from the root bone's data, which is shared by every skin built from the same json.
        return skeleton.getRootBone().getData().getScaleX();
    }

    /**
     * Changes the root BoneData inside the cached SkeletonData, so every skin built from the same
     * json shares the new scale. It then resets to the setup pose and replays the current key, if
     * one was played.
     */
    public final void setScale(float scale) {
        skeleton.getRootBone().getData().setScale(scale, scale);
        // Bones go back to the setup pose so the new root scale shows at once.
        skeleton.setBonesToSetupPose();
        if (playKey != null) {
            play(playKey);
        }
    }

    public final boolean has(String key) {
        return skeletonData.findAnimation(key) != null;
    }

    public final boolean play(String key) {
        boolean played = true;
        Animation anim = skeletonData.findAnimation(key);
        if (anim != null) {
            // Loops on track 0 and replaces whatever ran there. An unknown key returns false and
            // leaves the current animation playing.
            state.setAnimation(0, key, true);
            playKey = key;
        } else {
            played = false;
        }
        return played;
    }

    public final boolean getFlipX() {
        return skeleton.getFlipX();
    }

    public final boolean getFlipY() {
        return skeleton.getFlipY();
    }

    public final void setFlip(boolean flipX, boolean flipY) {
        skeleton.setFlip(flipX, flipY);
    }

    public final void setFlipX(boolean flipX) {
        skeleton.setFlipX(flipX);
    }

    public final void setFlipY(boolean flipY) {
        skeleton.setFlipY(flipY);
    }

    public final float getDuration(String key) {
        if (key != null) {
            Animation anim = skeletonData.findAnimation(key);
            if (anim != null) {
                return anim.getDuration();
            }
        }
        return 0;
    }

    public String getPlayKey() {
        return playKey;
    }

    public boolean isPlaying(String key) {
        // Compares only against the last key played; it does not tell whether a one-shot has
        // ended.
        return key != null && playKey != null && key.equals(playKey);
    }

    public final void setTimeScale(float scale) {
        state.setTimeScale(scale);
    }

    public final void mix(String key1, String key2, float mixTime) {
        // A fresh AnimationStateData replaces the state. Mixes from an earlier call, the current
        // track and any time scale are all dropped, so call mix before play and setTimeScale.
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        stateData.setMix(key1, key2, mixTime);
        stateData.setMix(key2, key1, mixTime);
        state = new AnimationState(stateData);
    }

    public final float playOnce(String key, OnPlayOnceListener listener) {
        // Not looping. Unlike play, the key is not checked first, so an unknown key makes
        // setAnimation throw. Only event and complete are forwarded to the listener.
        AnimationState.TrackEntry te = state.setAnimation(0, key, false);
        te.setListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                if(listener != null) {
                    listener.onEvent(null, event);
                }
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // With looping off, complete fires when the single run reaches its end.
                if(listener != null) {
                    listener.onComplete(null);
                }
            }
        });
        playKey = key;
        // The returned duration is in seconds and ignores the time scale.
        return te.getAnimation().getDuration();
    }
    public static String getId() {
        // Returns the fixed identifier "spine".
        return "spine";
    }
}
