/*
 * Draws one texture region as a static tile skin, rounded to whole pixels, optionally faded by the
 * parent alpha and rotated about its centre. The region is held as a Sprite so its flip state can
 * be read back and carried over when setTexture swaps the image; width and height report the
 * region's pixel size.
 */
package lorvinia.pages.widgets.tiles.skins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;

import psd.loaders.FileManage;

public class TextureTileSkin implements TileSkin {
	private Sprite region;

	public TextureTileSkin(TextureRegion region) {
		this.region = new Sprite(region);
	}

	public TextureTileSkin(String path) {
		this(new TextureRegion(FileManage.get(path, Texture.class)));
	}

	public TextureTileSkin(TiledMapTile tile) {
		this(tile.getTextureRegion());
	}

	/**
	 * 重新设置素材，自动保持相同的flip
	 */
	public void setTexture(String path) {
		// Flip flags are read before the sprite is replaced, because the new Sprite starts
		// unflipped.
		boolean fx = region.isFlipX();
		boolean fy = region.isFlipY();
		region = new Sprite(new TextureRegion(FileManage.get(path, Texture.class)));
		region.flip(fx, fy);
	}

	@Override
	public void act(float delta) {
	}

	public final void setFlip(boolean fx, boolean fy) {
		// libGDX flip toggles rather than sets, so calling setFlip(true, false) twice leaves the
		// sprite unflipped.
		region.flip(fx, fy);
	}

	@Override
	public void draw(Batch batch, float x, float y, float rotation, float parentAlpha, float scale) {
		// With drawAlpha, only the alpha comes from parentAlpha; otherwise parentAlpha is ignored.
		if (drawAlpha) {
			batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
		} else {
			batch.setColor(Color.WHITE);
		}
		// For example, x 10.6 draws at 11.
		float drawX = MathUtils.round(x);
		float drawY = MathUtils.round(y);

		if (rotation == 0) {
			batch.draw(region, drawX, drawY);
		} else {
			// The origin is half the region size in integer division, e.g. width 33 gives 16.
			batch.draw(region, drawX, drawY, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region
					.getRegionHeight(), 1, 1, rotation);
		}

		// Restores white so later draws on the batch are not faded.
		if (drawAlpha)
			batch.setColor(Color.WHITE);
	}

	@Override
	public float getWidth() {
		return region.getRegionWidth();
	}

	@Override
	public float getHeight() {
		return region.getRegionHeight();
	}

	private boolean drawAlpha;

	public final TextureTileSkin setDrawAlpha(boolean drawAlpha) {
		this.drawAlpha = drawAlpha;
		return this;
	}

}
