/*
 * Draws its colour by tinting one shared white texel stretched to its bounds; in fill-screen mode
 * act re-fits the bounds every frame.
 */
package psd.lg0311.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A solid colour rectangle; with fillScreen it covers the whole visible stage wherever its parent
 * is.
 */
public class ColorWidget extends Actor {
	private static Texture white;
	private final boolean fillScreen;

	public ColorWidget(Color color, boolean fillScreen) {
		setColor(color);
		this.fillScreen = fillScreen;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (fillScreen && getStage() != null && getParent() != null) {
			// This is the stage's bottom-left corner in the parent's coordinates, so the rectangle
			// covers the stage even when the parent is moved.
			Vector2 corner = getParent().stageToLocalCoordinates(new Vector2(0, 0));
			setBounds(corner.x, corner.y, getStage().getWidth(), getStage().getHeight());
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The texture is made on the first draw, once a GL context exists, and every instance
		// shares it.
		if (white == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			white = new Texture(pixmap);
			pixmap.dispose();
		}
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(white, getX(), getY(), getWidth(), getHeight());
	}
}
