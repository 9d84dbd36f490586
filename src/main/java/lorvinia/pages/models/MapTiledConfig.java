/*
 * Loads a Tiled file through ConfigTmxMapLoader and indexes each tile whose properties include an
 * id, storing its property map and the tile itself under that id. Lookups by id return the
 * property map, the tile, or one typed property with a fallback default. The constructor registers
 * itself as the instance returned by getInstance.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;

import java.util.HashMap;

import lorvinia.utils.ConfigTmxMapLoader;

public class MapTiledConfig {

	private static MapTiledConfig instance;

	private final HashMap<String, TileAttrMap> configs = new HashMap<>(100);
	private final HashMap<String, TiledMapTile> tiles = new HashMap<>(100);

	public MapTiledConfig(String configTmxPath) {

		final ConfigTmxMapLoader loader = new ConfigTmxMapLoader();

		TiledMap tiledMap = loader.load(configTmxPath);

		TiledMapTileSets tileSets = tiledMap.getTileSets();

		for (TiledMapTileSet tiledMapTileSet : tileSets) {
			for (TiledMapTile tiledMapTile : tiledMapTileSet) {
				MapProperties pro = tiledMapTile.getProperties();

				// Tiles with no properties at all are skipped before any TileAttrMap is built.
				boolean hasProperties = pro.getKeys().hasNext();

				if (hasProperties) {
					TileAttrMap attrMap = new TileAttrMap(pro);

					String key = attrMap.get("id", String.class);

					if (key != null) {
						// A later tile with the same id replaces the earlier one in both maps.
						configs.put(key, attrMap);
						tiles.put(key, tiledMapTile);
					}
				}

			}
		}

		instance = this;
	}

	public final TileAttrMap getAttrMap(String sId) {
		return configs.get(sId);
	}

	public final TiledMapTile getMapTile(String sId) {
		return tiles.get(sId);
	}

	public final boolean has(String id) {
		return configs.containsKey(id);
	}

	public final <T> T get(String id, String key, Class<T> clazz) {
		return get(id, key, clazz, null);
	}

	public final <T> T get(String id, String key, Class<T> clazz, T defOut) {
		TileAttrMap attrMap = configs.get(id);
		// An unknown id returns defOut; for a known id, the result comes from TileAttrMap.get.
		return attrMap != null ? attrMap.get(key, clazz, defOut) : defOut;
	}

	

	public static MapTiledConfig getInstance() {
		return instance;
	}
}
