package lorvinia.utils;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

/**
 * Renders one tile layer at a time between the caller's own batch calls, so each layer begins and
 * ends the renderer's batch itself.
 */
public class GameTmxMapRenderer extends OrthogonalTiledMapRenderer {

	public GameTmxMapRenderer(TiledMap map) {
		super(map);
	}

	@Override
	public void renderTileLayer(TiledMapTileLayer layer) {
		beginRender();
		super.renderTileLayer(layer);
		endRender();
	}
}
