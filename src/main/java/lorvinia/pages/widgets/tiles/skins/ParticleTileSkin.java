/*
 * A tile skin that plays a particle effect. The first skin for a path loads the effect from its
 * .particle file, reading images through a decrypting handle when a decrypt code is set, and
 * caches it. Every skin then plays a started copy of that cached effect.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import java.util.HashMap;

import psd.lg0311.utils.DecryptFileHandle;

/**
 * Particle effect skin. Loaded effects are cached per path and each skin plays its own copy; the
 * images are read from the .particle file's directory.
 */
public class ParticleTileSkin implements TileSkin {
    /**
     * Shared by all skins and keyed by path; entries are added and never removed.
     */
    private static HashMap<String, ParticleEffect> effectCache = new HashMap<String, ParticleEffect>();
    private ParticleEffect effect;
    private boolean finished;

    public ParticleTileSkin(String path) {
        ParticleEffect source = effectCache.get(path);
        if (source == null) {
            FileHandle effectFile = Gdx.files.internal(path);
            FileHandle imagesDir = effectFile.parent();
            if (DecryptFileHandle.getDecryptCode() != null) {
                imagesDir = new DecryptFileHandle(effectFile.parent());
            }
            source = new ParticleEffect();
            source.load(effectFile, imagesDir);
            effectCache.put(path, source);
        }
        // Each skin gets its own copy with separate emitter state; the cached source is never
        // started or updated.
        effect = new ParticleEffect(source);
        effect.start();
    }

    @Override
    public void act(float delta) {
        effect.update(delta);
        // isComplete stays true once the effect ends, so the finished flag makes
        // onAnimationFinished fire only once.
        if (!finished && effect.isComplete()) {
            finished = true;
            onAnimationFinished();
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
        // Only the position is applied; rotation, alpha and scale are ignored.
        effect.setPosition(x, y);
        effect.draw(batch);
    }

    @Override
    public float getWidth() {
        // Reports a size of zero, since a particle effect has no fixed bounds here.
        return 0;
    }

    @Override
    public float getHeight() {
        return 0;
    }

    protected void onAnimationFinished() {

    }
}
