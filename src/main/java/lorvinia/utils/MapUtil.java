/*
 * Loads frame animations from an atlas and a JSON layer file that share a base path, and converts
 * rectangles, polygons, actors and map objects into one another for drawing and overlap tests. The
 * array loaders turn each top-level Folder into one named PsdAnimation: its frames are the
 * folder's Pic layers as Sprites, with per-frame offsets kept in step. The single loader collects
 * Pics through the file's filter into one animation. Frames are reversed after collection, and the
 * frame duration is one divided by the frame count, so each animation spans one second until
 * setDuration changes it.
 */
package lorvinia.utils;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import psd.Element;
import psd.Folder;
import psd.Pic;
import psd.PsdFile;
import psd.loaders.FileManage;
import psd.utils.ElementFilter;

import lorvinia.pages.models.MapData;

public class MapUtil {
	/**
	 * Works like translateArray, except that every sprite is sized 261 by 280 instead of to its
	 * layer's size.
	 */
	public final static PsdAnimationArray translateArrayRole(String dir, String path) {
		PsdAnimationArray psdAnimationArray = new PsdAnimationArray();
		// Both files are fetched through FileManage as dir/path plus .atlas and dir/path plus
		// .json.
		final TextureAtlas textureAtlas = FileManage.get(dir + "/" + path + ".atlas", TextureAtlas.class);
		final PsdFile file = FileManage.get(dir + "/" + path + ".json", PsdFile.class);
		// Only top-level Folders become animations; other top-level elements are skipped.
		for (Element element : file.childs) {
			if (element instanceof Folder) {
				Folder folder = (Folder) element;
				PsdAnimation animation = new PsdAnimation();

				Array<TextureRegion> keyFrames = new Array<TextureRegion>(10);
				Array<Vector2> offsets = new Array<Vector2>(10);
				for (Element ele : folder.childs) {
					if (ele instanceof Pic) {
						Pic pic = (Pic) ele;
						// Each Pic's textureName must name a region in the atlas, since the
						// region's texture is read straight away.
						final TextureAtlas.AtlasRegion region = textureAtlas.findRegion(pic.textureName);
						region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						Sprite sprite = new Sprite(region);
						sprite.setSize(261, 280);
						sprite.setOrigin(0, 0);
						// For regions the packer stored rotated, the sprite's texture coordinates
						// are rotated 90 degrees clockwise.
						if (region.rotate) {
							sprite.rotate90(true);
						}
						keyFrames.add(sprite);
						// The offset is the layer position plus its folder's position. For
						// example, a folder at (10,20) and a pic at (5,5) give (15,25).
						Vector2 vector2 = new Vector2(folder.x + pic.x, folder.y + pic.y);
						offsets.add(vector2);
					}
				}

				// Frames and offsets are reversed together, so index i in each still refers to the
				// same layer.
				keyFrames.reverse();
				offsets.reverse();
				animation.name = folder.layerName;
				// Every animation gets the whole file's maximum size, not its own folder's size.
				animation.width = file.maxWidth;
				animation.height = file.maxHeight;
				animation.offsets = offsets;
				animation.length = keyFrames.size;
				// A frame duration of 1/size makes the animation last one second; with 4 frames,
				// each shows for 0.25 s.
				animation.animation = new Animation<>(1f / keyFrames.size, keyFrames, Animation.PlayMode.NORMAL);
				psdAnimationArray.add(animation);
			}
		}
		return psdAnimationArray;
	}
	public final static PsdAnimationArray translateArray(String dir, String path) {
		PsdAnimationArray psdAnimationArray = new PsdAnimationArray();
		final TextureAtlas textureAtlas = FileManage.get(dir + "/" + path + ".atlas", TextureAtlas.class);
		final PsdFile file = FileManage.get(dir + "/" + path + ".json", PsdFile.class);
		for (Element element : file.childs) {
			if (element instanceof Folder) {
				Folder folder = (Folder) element;
				PsdAnimation animation = new PsdAnimation();

				Array<TextureRegion> keyFrames = new Array<TextureRegion>(10);
				Array<Vector2> offsets = new Array<Vector2>(10);
				for (Element ele : folder.childs) {
					if (ele instanceof Pic) {
						Pic pic = (Pic) ele;
						final TextureAtlas.AtlasRegion region = textureAtlas.findRegion(pic.textureName);
						region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						Sprite sprite = new Sprite(region);
						sprite.setSize(pic.width, pic.height);
						sprite.setOrigin(0, 0);
						if (region.rotate) {
							sprite.rotate90(true);
						}
						keyFrames.add(sprite);
						Vector2 vector2 = new Vector2(folder.x + pic.x, folder.y + pic.y);
						offsets.add(vector2);
					}
				}

				keyFrames.reverse();
				offsets.reverse();
				animation.name = folder.layerName;
				animation.width = file.maxWidth;
				animation.height = file.maxHeight;
				animation.offsets = offsets;
				animation.length = keyFrames.size;
				animation.animation = new Animation<>(1f / keyFrames.size, keyFrames, Animation.PlayMode.NORMAL);
				psdAnimationArray.add(animation);
			}
		}
		return psdAnimationArray;
	}
	/**
	 * Builds one animation from every Pic the file's filter visits, with offsets taken from the
	 * pic position alone. Returns null when FileManage yields no JSON file.
	 */
	public final static PsdAnimation translate(String dir, String path) {
		final PsdFile file = FileManage.get(dir + "/" + path + ".json", PsdFile.class);
		if (file == null) {
			return null;
		}
		PsdAnimation animation = new PsdAnimation();
		animation.width = file.maxWidth;
		animation.height = file.maxHeight;
		final TextureAtlas textureAtlas = FileManage.get(dir + "/" + path + ".atlas", TextureAtlas.class);
		Array<TextureRegion> keyFrames = new Array<TextureRegion>(10);
		Array<Vector2> offsets = new Array<Vector2>(10);
		// The callback records each Pic as a side effect, so frames are gathered in the order the
		// filter visits them.
		file.filter(new ElementFilter() {
			@Override
			public boolean accept(Element element) {
				if (element instanceof Pic) {
					Pic pic = (Pic) element;
					final TextureAtlas.AtlasRegion region = textureAtlas.findRegion(pic.textureName);
					region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					Sprite sprite = new Sprite(region);
					sprite.setSize(pic.width, pic.height);
					sprite.setOrigin(0, 0);
					if (region.rotate) {
						sprite.rotate90(true);
					}
					keyFrames.add(sprite);
					Vector2 vector2 = new Vector2(pic.x, pic.y);
					offsets.add(vector2);
				}
				return false;
			}
		});

		keyFrames.reverse();
		offsets.reverse();
		animation.offsets = offsets;
		animation.length = keyFrames.size;
		animation.animation = new Animation<>(1f / keyFrames.size, keyFrames, Animation.PlayMode.NORMAL);
		return animation;
	}

	/**
	 * A null on either side counts as no overlap.
	 */
	public final static boolean isOverlap(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		return r1.overlaps(r2);
	}
	/**
	 * Uses Intersector's convex test, so the result is exact only for convex polygons.
	 */
	public static boolean isOverlap(Polygon p1, Polygon p2) {
		return Intersector.overlapConvexPolygons(p1, p2);
	}
	/**
	 * For a polygon object, returns its bounding box. For a rectangle object, returns a copy with
	 * whole-number values and y flipped against the tile image height. Any other object gives
	 * null.
	 */
	public static Rectangle createRectangle(MapObject mapObject, MapData mapInfo, TiledMapTile mapTile) {
		Rectangle rectangle = null;
		if (mapObject instanceof PolygonMapObject) {
			rectangle = ((PolygonMapObject) mapObject).getPolygon().getBoundingRectangle();
		} else if (mapObject instanceof RectangleMapObject) {
			rectangle = new Rectangle(((RectangleMapObject) mapObject).getRectangle());
			rectangle.x = (int) rectangle.x;
			rectangle.width = (int) rectangle.width;
			rectangle.height = (int) rectangle.height;
			// Flip example: with a region height of 64, y of 10 and height of 20, the result is 64
			// - 30 = 34, so y is measured from the opposite edge.
			rectangle.y = (int) (mapTile.getTextureRegion().getRegionHeight() - (rectangle.y + rectangle.height));
		}
		return rectangle;
	}
	public static Polyline createPolyline(MapObject mapObject) {
		Polyline polyline = null;
		if (mapObject instanceof PolylineMapObject) {
			// The position comes from the object's x and y properties, which default to 0 when
			// absent.
			float x = mapObject.getProperties().get("x", 0f, Float.class);
			float y = mapObject.getProperties().get("y", 0f, Float.class);

			polyline = new Polyline();
			// The vertices stay local and the position offsets them, so getTransformedVertices
			// gives them moved by (x, y).
			polyline.setVertices(((PolylineMapObject) mapObject).getPolyline().getVertices());
			polyline.setPosition(x, y);
		}
		return polyline;
	}
	public static Polygon createPolygon(Actor actor) {
		// Goes through createPolygon(Rectangle), so the polygon is one unit wider than the actor.
		return createPolygon(new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight()));
	}
	public static Rectangle createRectangle(Polygon polygon) {
		Rectangle rect = new Rectangle();
		createRectangle(polygon, rect);
		return rect;
	}
	/**
	 * While scanning, width and height hold the largest x and y seen, and they are turned into
	 * sizes at the end. For example, vertices (2,3) and (5,7) give x 2, y 3, width 3 and height 4.
	 */
	public static void createRectangle(Polygon polygon, Rectangle rect) {
		// The first vertex beats these start values, so it sets both the minimum and the maximum.
		rect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		final float[] vertices = polygon.getTransformedVertices();
		for (int i = 0; i < vertices.length; i += 2) {
			final float x = vertices[i];
			final float y = vertices[i + 1];
			rect.x = Math.min(x, rect.x);
			rect.y = Math.min(y, rect.y);
			rect.width = Math.max(x, rect.width);
			rect.height = Math.max(y, rect.height);
		}
		rect.width -= rect.x;
		rect.height -= rect.y;
	}
	public static Polygon createPolygon(Rectangle r) {
		// The right edge is shifted by one unit: a rectangle at x 0 with width 10 gives vertices
		// at x 0 and x 11.
		float right = r.x + r.width + 1;
		float top = r.y + r.height;
		float vertices[] = { r.x, r.y, right, r.y, right, top, r.x, top };
		return new Polygon(vertices);
	}
}
