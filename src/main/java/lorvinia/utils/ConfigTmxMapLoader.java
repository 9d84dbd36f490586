package lorvinia.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader.Element;

import psd.lg0311.utils.DecryptFileHandle;

/**
 * TmxMapLoader for the game's maps: a tile's collision objects go into its "collision" property
 * in Tiled's own tile coordinates (y down; Collision flips them), custom properties stay Strings,
 * and tileset images are read through DecryptFileHandle while a decrypt code is set.
 */
public class ConfigTmxMapLoader extends TmxMapLoader {

	@Override
	protected Object castProperty(String name, String value, String type) {
		return value;
	}

	@Override
	protected void addTileObjectGroup(TiledMapTile tile, Element tileElement) {
		Element objectgroupElement = tileElement.getChildByName("objectgroup");
		if (objectgroupElement != null) {
			MapObjects objects = new MapObjects();
			boolean flip = flipY;
			flipY = false;
			for (Element objectElement : objectgroupElement.getChildrenByName("object")) {
				loadObject(map, objects, objectElement, 0);
			}
			flipY = flip;

			Array<MapObject> collision = new Array<MapObject>();
			for (MapObject object : objects) {
				if (object instanceof EllipseMapObject) {
					Ellipse ellipse = ((EllipseMapObject) object).getEllipse();
					// The game reads a circle's radius as its width (Box2dWorld halves it).
					CircleMapObject circle = new CircleMapObject(ellipse.x, ellipse.y, ellipse.width);
					circle.setName(object.getName());
					circle.getProperties().putAll(object.getProperties());
					object = circle;
				}
				collision.add(object);
			}
			tile.getProperties().put("collision", collision);
		}
	}

	@Override
	protected Array<FileHandle> getDependencyFileHandles(FileHandle tmxFile) {
		Array<FileHandle> fileHandles = super.getDependencyFileHandles(tmxFile);
		if (DecryptFileHandle.getDecryptCode() != null) {
			for (int i = 0; i < fileHandles.size; i++) {
				fileHandles.set(i, new DecryptFileHandle(fileHandles.get(i)));
			}
		}
		return fileHandles;
	}
}
