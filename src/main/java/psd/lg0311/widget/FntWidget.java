/*
 * Lays the text out on each draw within the widget's width, with wrapping off and horizontal
 * alignment applied, then picks a baseline from the vertical flags.
 */
package psd.lg0311.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import psd.loaders.FileManage;

/**
 * A text label in a bitmap font, aligned inside its bounds and vertically centred.
 */
public class FntWidget extends Actor {
	private final BitmapFont font;
	private final GlyphLayout layout = new GlyphLayout();
	private String text = "";
	private int align = Align.center;

	public FntWidget(String fntPath) {
		font = FileManage.get(fntPath, BitmapFont.class);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setText(int number) {
		setText(String.valueOf(number));
	}

	public String getText() {
		return text;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Begins and ends the batch itself only when the caller has not, so it also works outside
		// a stage draw.
		boolean drawing = batch.isDrawing();
		if (!drawing) {
			batch.begin();
		}
		Color color = getColor();
		font.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Only the horizontal flags go to the layout; the vertical ones are handled below.
		layout.setText(font, text, font.getColor(), getWidth(), align & (Align.left | Align.center | Align.right), false);
		// The font draws downward from y, so centring puts y half the text height above the middle
		// of the bounds.
		float y = getY() + getHeight() / 2 + layout.height / 2;
		if ((align & Align.top) != 0) {
			y = getY() + getHeight();
		} else if ((align & Align.bottom) != 0) {
			y = getY() + layout.height;
		}
		font.draw(batch, layout, getX(), y);
		if (!drawing) {
			batch.end();
		}
	}
}
