/*
 * A list of named PsdAnimations built by MapUtil, with chainable setters. They look up one
 * animation by name, or apply flip, scale, origin, duration and play mode to every frame of every
 * animation. The frame-changing setters cast each key frame to Sprite, so they expect the Sprites
 * that MapUtil creates.
 */
package lorvinia.utils;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class PsdAnimationArray extends Array<PsdAnimation> {
	boolean flipX, flipY;

	/**
	 * Protected, so only subclasses and this package create arrays; it starts with room for two.
	 */
	protected PsdAnimationArray() {
		super(2);
	}
	/**
	 * Returns the first animation whose name equals key, or null if none does; key must not be
	 * null.
	 */
	public PsdAnimation get(String key) {
		for (int i = 0; i < size; i++) {
			PsdAnimation item = get(i);
			if (key.equals(item.name)) {
				return item;
			}
		}
		return null;
	}
	public PsdAnimationArray setFlip(boolean x, boolean y) {
		this.flipX = x;
		this.flipY = y;
		for (int i = 0; i < size; i++) {
			PsdAnimation animation = get(i);
			TextureRegion[] keyFrames = animation.getKeyFrames();
			for (TextureRegion textureRegion : keyFrames) {
				Sprite sprite = (Sprite) textureRegion;
				if (sprite.isFlipX() != x || sprite.isFlipY() != y) {
					sprite.setFlip(x, y);
				}
			}
		}
		return this;
	}
	public PsdAnimationArray setScale(float scale) {
		for (int i = 0; i < size; i++) {
			PsdAnimation animation = get(i);
			TextureRegion[] keyFrames = animation.getKeyFrames();
			for (TextureRegion textureRegion : keyFrames) {
				Sprite sprite = (Sprite) textureRegion;
				sprite.setScale(scale);
			}
		}
		return this;
	}
	public PsdAnimationArray setOrginBottom() {
		for (int i = 0; i < size; i++) {
			PsdAnimation animation = get(i);
			TextureRegion[] keyFrames = animation.getKeyFrames();
			for (TextureRegion textureRegion : keyFrames) {
				Sprite sprite = (Sprite) textureRegion;
				// Sets the origin at the bottom centre: a sprite 100 wide gets origin (50, 0).
				sprite.setOrigin(sprite.getWidth() / 2, 0);
			}
		}
		return this;
	}
	/**
	 * An unknown key leaves everything unchanged.
	 */
	public PsdAnimationArray set(String key, float duration, Animation.PlayMode mode) {
		PsdAnimation animation = get(key);
		if (animation != null) {
			animation.setDuration(duration);
			animation.animation.setPlayMode(mode);
		}
		return this;
	}
	public PsdAnimationArray setDuration(float duration) {
		for (int i = 0; i < size; i++) {
			PsdAnimation animation = get(i);
			animation.setDuration(duration);
		}
		return this;
	}
	public PsdAnimationArray setPlayMode(Animation.PlayMode mode) {
		for (int i = 0; i < size; i++) {
			PsdAnimation animation = get(i);
			animation.animation.setPlayMode(mode);
		}
		return this;
	}
}
