/*
 * Keeps a target percent and a shown percent. act moves shown toward the target by delta over
 * duration each frame. draw crops both the region and the drawn width to shown.
 */
package psd.lg0311.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Shows a part of an image filled from the left: percent 0 to 1, moved there over the duration
 * when one is set.
 */
public class ProgressBarWidget extends Actor {
	private final TextureRegion region;
	private final TextureRegion part = new TextureRegion();
	private float percent = 1, shown = 1;
	private float duration;

	public ProgressBarWidget(TextureRegion region) {
		this.region = region;
	}

	public void setPercent(float percent) {
		// Without an explicit flag, the change animates only when a duration is set.
		setPercent(percent, duration > 0);
	}

	public void setPercent(float percent, boolean animate) {
		this.percent = percent;
		if (!animate) {
			shown = percent;
		}
	}

	public float getPercent() {
		return percent;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (shown != percent) {
			// Without a duration the step is 1, which reaches any target from 0 to 1 at once; with
			// duration 2 and delta 0.5 it moves 0.25.
			float step = duration > 0 ? delta / duration : 1;
			shown = shown < percent ? Math.min(percent, shown + step) : Math.max(percent, shown - step);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (region == null || shown <= 0) {
			return;
		}
		part.setRegion(region);
		// A 200-pixel region at shown 0.5 keeps its left 100 pixels.
		part.setRegionWidth(Math.round(region.getRegionWidth() * shown));
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		batch.draw(part, getX(), getY(), getOriginX(), getOriginY(), getWidth() * shown, getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
