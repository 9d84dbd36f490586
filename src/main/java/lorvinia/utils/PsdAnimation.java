/*
 * Holds one loaded animation with its per-frame offsets and size, and lets callers reverse it,
 * read its frames as TextureRegions and spread a total duration over its frames.
 */
package lorvinia.utils;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PsdAnimation {
	public int width, height;
	/**当前关键帧偏移坐标 */
	public Array<Vector2> offsets;
	public String name;
	public Animation animation;
	public int length, loop;
	public float ox, oy;
	/**延迟 */
	public float delay;
	TextureRegion[] regions;

	public final void reverse() {
		final TextureRegion[] keyFrames = getKeyFrames();
		Array<TextureRegion> array = new Array<>(keyFrames);
		array.reverse();
		animation = new Animation<>(delay / array.size, array.items);
		offsets.reverse();
	}
	/**
	 * Allocates regions once, sized to the first frame count. It then refills the array from the
	 * animation on every call and returns that same shared array.
	 */
	public TextureRegion[] getKeyFrames() {
		Object[] keyFrames;
		if (regions == null) {
			keyFrames = animation.getKeyFrames();
			regions = new TextureRegion[keyFrames.length];
		}
		for (int i = 0; i < regions.length; i++) {
			regions[i] = (TextureRegion) animation.getKeyFrames()[i];
		}
		return regions;
	}
	/**
	 * Spreads the total time over length frames: 0.5 over 5 frames gives 0.1 each.
	 */
	public final PsdAnimation setDuration(float duration) {
		animation.setFrameDuration(duration / length);
		return this;
	}
	@Override
	public String toString() {
		return name;
	}
}
