/*
 * Draws a texture region as a pie-shaped fill. The fill's edge sweeps around the sprite's centre,
 * so it can serve as a scene2d Actor or as a Drawable. The sweep starts at the bottom centre and
 * follows a direction set by angle or setPercent. calculate splits the visible area into one to
 * three quads inside a single 60-float vertex array, and draw sends the filled quads to a
 * SpriteBatch. The geometry is cached. Changes to angle, origin, scale or region raise dirty, and
 * any change of position or size forces a rebuild on the next draw.
 */
package lorvinia.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import psd.reflect.PsdImage;

public class RadialSpriteActor extends Actor implements Drawable {

	/**
	 * This is added to angle before taking cosine and sine. init sets it to 270, so an angle of 0
	 * points straight down from the centre.
	 */
	private float angleOffset;

	/**
	 * These layout sizes are kept only to satisfy Drawable; none of the geometry code reads them.
	 */
	private float leftWidth;
	private float rightWidth;
	private float topHeight;
	private float bottomHeight;

	private float minWidth;
	private float minHeight;

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		// Only a real change raises dirty, so setting the same angle every frame does not make
		// calculate rebuild the vertices.
		if (this.angle != angle) {
			this.angle = angle;
			dirty = true;
		}
	}

	private Texture texture;
	private float u1;
	private float v1;
	private float u2;
	private float v2;
	private float du;
	private float dv;
	/**
	 * Holds three quads of four vertices, five floats each (x, y, packed colour, u, v). This is
	 * the layout that SpriteBatch.draw(Texture, float[], int, int) expects.
	 */
	private final float[] verts = new float[60];
	private float angle;
	private boolean dirty = true;

	public RadialSpriteActor(PsdImage image) {
		// Only images whose drawable is a TextureRegionDrawable work here; any other kind throws
		// ClassCastException.
		TextureRegionDrawable drawable = (TextureRegionDrawable) image.getDrawable();
		init(drawable.getRegion());
	}

	public RadialSpriteActor(TextureRegion texture) {
		init(texture);
	}

	/**
	 * These are float offsets into verts: quad 1 uses 0 to 19, quad 2 uses 20 to 39 and quad 3
	 * uses 40 to 59, and the suffix names the quad.
	 */
	private final static int TOPRIGHT1 = 0;
	private final static int BOTTOMRIGHT1 = 5;
	private final static int TOPRIGHT2 = 20;
	private final static int BOTTOMLEFT1 = 10;
	private final static int BOTTOMRIGHT2 = 25;
	private final static int TOPRIGHT3 = 40;
	private final static int BOTTOMLEFT2 = 30;
	private final static int TOPLEFT1 = 15;
	private final static int BOTTOMRIGHT3 = 45;
	private final static int TOPLEFT2 = 35;
	private final static int BOTTOMLEFT3 = 50;
	private final static int TOPLEFT3 = 55;

	private final void init(TextureRegion texture) {
		angleOffset = 270;

		this.texture = texture.getTexture();
		this.u1 = texture.getU();
		this.v1 = texture.getV();
		this.u2 = texture.getU2();
		this.v2 = texture.getV2();
		this.du = u2 - u1;
		this.dv = v2 - v1;

		// The default size is the region's pixel size, so an unscaled actor shows the texture at
		// 1:1.
		this.setSize(texture.getRegionWidth(), texture.getRegionHeight());
		this.setColor(Color.WHITE);
	}

	public void setColor(float color) {
		// i*5+2 is the colour slot of vertex i. vert never writes that slot, so the colour
		// survives every rebuild.
		for (int i = 0; i < 4 * 3; i++)
			verts[i * 5 + 2] = color;
	}

	public void setColor(Color color) {
		setColor(color.toFloatBits());
	}

	public void setPercent(float percent) {
		// A full turn is -360 degrees, so the direction turns clockwise as percent grows. For
		// example, 0.25 plus the offset gives 180 degrees (pointing left), and 0.5 gives 90
		// degrees (pointing up).
		setAngle(-360.0f * percent);
	}

	private final void vert(float[] verts, int idx, float x, float y) {
		// u follows the point's place inside the actor; with x at 10, width 100 and a point at 60,
		// u falls halfway between u1 and u2. y is flipped so the bottom edge samples v2 and the
		// top edge samples v1.
		float u = u1 + ((x - getX()) / getWidth()) * du;
		float v = v1 + ((1 - (y - getY()) / getHeight()) * dv);
		vert(verts, idx, x, y, u, v);
	}

	private final void vert(float[] verts, int idx, float x, float y, float u, float v) {
		// Scales the point about x + originX. For example, with x 0, originX 50 and scaleX 0.5, a
		// point at 100 ends at 75, while u and v stay unscaled.
		verts[idx] = getX() + getOriginX() + (x - getX() - getOriginX()) * getScaleX();
		verts[idx + 1] = getY() + getOriginY() + (y - getY() - getOriginY()) * getScaleY();
		verts[idx + 3] = u;
		verts[idx + 4] = v;
	}

	/**
	 * The number of quads filled by calculate, from 1 to 3; draw sends draw*20 floats.
	 */
	private int draw = 0;

	protected void calculate(float x, float y, float width, float height, float angle, float u1, float v1, float u2, float v2) {
		if (dirty || getX() != x || getY() != y || this.angle != angle || getWidth() != width || getHeight() != height
				|| this.u1 != u1 || this.v2 != v2 || this.u2 != u2 || this.v2 != v2) {
			// Position and size must be stored before any vert call, because vert derives u and v
			// from getX, getY, getWidth and getHeight.
			setPosition(x, y);
			setSize(width, height);
			this.angle = angle;
			this.u1 = u1;
			this.v1 = v1;
			this.u2 = u2;
			this.v2 = v2;

			final float[] verts = this.verts;
			final float halfWidth = width * .5f;
			final float halfHeight = height * .5f;
			final float x2 = x + width;
			final float y2 = y + height;
			final float centerX = x + halfWidth;
			final float centerY = y + halfHeight;

			final float ax = MathUtils.cosDeg(angleOffset + angle);
			final float ay = MathUtils.sinDeg(angleOffset + angle);

			// txa and tya are the distances along the direction to a vertical edge and to a
			// horizontal edge. A zero component never reaches its edge, so it gets a huge value.
			// For example, width 100, height 50 and percent 0.125 give 225 degrees, txa about 70.7
			// and tya about 35.4. The exit point then lands on the bottom edge about 25 left of
			// centre.
			float txa, tya;
			if (ax != 0)
				txa = Math.abs(halfWidth / ax);
			else
				txa = 100000000;

			if (ay != 0)
				tya = Math.abs(halfHeight / ay);
			else
				tya = 100000000;

			float t = Math.min(txa, tya);

			float tx = t * ax;
			float ty = t * ay;

			vert(verts, BOTTOMRIGHT1, x + halfWidth, y);

			// The direction is in the right half, so quad 1 covers the whole left half and quad 2
			// fans from the centre past the top centre.
			if (ax >= 0) {
				vert(verts, TOPLEFT1, x, y2);
				vert(verts, TOPRIGHT1, centerX, y2);
				vert(verts, BOTTOMLEFT1, x, y);

				vert(verts, BOTTOMLEFT2, centerX, centerY);
				vert(verts, TOPLEFT2, centerX, y2);

				if (txa < tya) {
					vert(verts, TOPRIGHT2, x2, y2);
					vert(verts, BOTTOMRIGHT2, x2, centerY + ty);

					draw = 2;
				} else {
					// The exit is on the top edge. An extra vertex halfway along that edge lets a
					// quad stand in for the triangle.
					if (ay > 0) {
						vert(verts, BOTTOMRIGHT2, centerX + tx, y2);
						vert(verts, TOPRIGHT2, centerX + .5f * tx, y2);

						draw = 2;
					} else {
						// The exit is on the bottom edge. Quad 2 reaches both right corners, and
						// quad 3 is the triangle from the bottom-right corner to the exit point.
						vert(verts, TOPRIGHT2, x2, y2);
						vert(verts, BOTTOMRIGHT2, x2, y);
						vert(verts, TOPLEFT3, centerX, centerY);

						vert(verts, TOPRIGHT3, x2, y);
						vert(verts, BOTTOMLEFT3, centerX + tx, y);
						vert(verts, BOTTOMRIGHT3, centerX + .5f * tx, y);

						draw = 3;
					}
				}
			} else {
				vert(verts, TOPRIGHT1, centerX, centerY);

				// The exit is on the left edge. At percent 0.25, ty is 0, giving exactly the
				// bottom-left quarter.
				if (txa < tya) {
					vert(verts, BOTTOMLEFT1, x, y);
					vert(verts, TOPLEFT1, x, centerY + ty);

					draw = 1;
				} else {
					if (ay < 0) {
						vert(verts, TOPLEFT1, centerX + tx, y);
						vert(verts, BOTTOMLEFT1, centerX + .5f * tx, y);

						draw = 1;
					} else {
						// The exit is on the top edge. Quad 1 runs from the bottom centre to the
						// top-left corner, and quad 2 is the triangle from there to the exit
						// point.
						vert(verts, TOPLEFT1, x, y2);
						vert(verts, BOTTOMLEFT1, x, y);
						vert(verts, BOTTOMRIGHT2, centerX, centerY);
						vert(verts, BOTTOMLEFT2, x, y2);

						vert(verts, TOPLEFT2, centerX + .5f * tx, y2);
						vert(verts, TOPRIGHT2, centerX + tx, y2);

						draw = 2;
					}
				}
			}

			dirty = false;
		}
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height, float angle) {
		// A negative size mirrors through a negative scale and a positive one turns it back; the
		// geometry is then built with a positive size.
		if ((width < 0) != (getScaleX() < 0)) {
			setScale(-getScaleX(), getScaleY());
		}
		if ((height < 0) != (getScaleY() < 0)) {
			setScale(getScaleX(), -getScaleY());
		}
		width = Math.abs(width);
		height = Math.abs(height);
		calculate(x, y, width, height, angle, u1, v1, u2, v2);
		// Only the first draw quads are sent, so floats left over from an earlier, larger shape
		// are ignored.
		batch.draw(texture, verts, 0, draw * 20);
	}

	public void draw(SpriteBatch batch, float x, float y, float angle) {
		draw(batch, x, y, getWidth(), getHeight(), angle);
	}

	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		dirty = true;
	}

	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		dirty = true;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Requires a SpriteBatch, since any other Batch throws ClassCastException. The stored
		// angle decides the shape.
		draw((SpriteBatch) batch, getX(), getY(), getWidth(), getHeight(), angle);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		draw((SpriteBatch) batch, x, y, width, height, angle);
	}

	@Override
	public float getLeftWidth() {
		return leftWidth;
	}

	@Override
	public void setLeftWidth(float leftWidth) {
		this.leftWidth = leftWidth;
	}

	@Override
	public float getRightWidth() {
		return rightWidth;
	}

	@Override
	public void setRightWidth(float rightWidth) {
		this.rightWidth = rightWidth;
	}

	@Override
	public float getTopHeight() {
		return topHeight;
	}

	@Override
	public void setTopHeight(float topHeight) {
		this.topHeight = topHeight;
	}

	@Override
	public float getBottomHeight() {
		return bottomHeight;
	}

	@Override
	public void setBottomHeight(float bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	@Override
	public float getMinWidth() {
		return minWidth;
	}

	@Override
	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	@Override
	public float getMinHeight() {
		return minHeight;
	}

	@Override
	public void setMinHeight(float minHeight) {
		this.minHeight = minHeight;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTextureRegion(TextureRegion texture) {
		this.texture = texture.getTexture();
		this.u1 = texture.getU();
		this.v1 = texture.getV();
		this.u2 = texture.getU2();
		this.v2 = texture.getV2();
		// The actor's size is kept; dirty makes the next draw rebuild with the new region.
		dirty = true;
	}

}
