/*
 * Reads the grid size and tile size from a Tiled map's properties and tracks the camera as a
 * translation matrix plus a view rectangle in world pixels. act, setPosition and move keep the
 * view's position at the negated translation. setCenter or setPosition picks a target, act eases
 * the matrix towards it each frame, and move shifts both directly. Each of these calls recomputes
 * the visible tile range from the view, padded by one tile and clamped to the grid. The most
 * recently built instance is reachable through getInstance.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import lorvinia.configs.GameConfig;

public class MapData {

	private static MapData instance;
	
	/**
	 * Scratch vector that holds the matrix translation during act.
	 */
	private Vector3 v3 = new Vector3();

	private TiledMap map;

	private Rectangle viewBounds;
	private Matrix4 matrix;

	private int columns, rows;
	private int tileWidth;
	private int tileHeight;
	private int mapWidth;
	private int mapHeight;
	/**
	 * Visible tile indices, inclusive, widened by one tile on each side and clamped to
	 * 0..columns-1 or 0..rows-1.
	 */
	private int mapLeft, mapRight, mapTop, mapBottom;

	private Rectangle worldBoundary;

	/**
	 * Target translation that act eases towards, the negative of the view's lower-left corner.
	 */
	private float cameraX, cameraY;

	public MapData(TiledMap map, float viewWidth, float viewHeight) {
		this.map = map;
		this.viewBounds = new Rectangle(0f, 0f, viewWidth, viewHeight);

		this.matrix = new Matrix4();

		final MapProperties prop = map.getProperties();

		// These Tiled map properties are unboxed to int, so a map missing any of them fails here.
		columns = prop.get("width", Integer.class);
		rows = prop.get("height", Integer.class);
		tileWidth = prop.get("tilewidth", Integer.class);
		tileHeight = prop.get("tileheight", Integer.class);

		mapWidth = columns * tileWidth;
		mapHeight = rows * tileHeight;

		this.worldBoundary = new Rectangle(0, 0, mapWidth, mapHeight);

		this.updateMapBoundary();
		
		MapData.instance = this;
	}

	public final void act(float delta) {
		matrix.getTranslation(v3);
		// Each call covers the gap to the target times the factor, so a factor between zero and
		// one closes part of the gap per frame without overshooting.
		final float offX = (cameraX - v3.x) * GameConfig.CAMERA_DIFF_X;

		// vertical camera movement eases towards the target unless a boss camera is active
		float offY = (cameraY - v3.y) * GameConfig.CAMERA_DIFF_Y;
		
		if(GameConfig.CAMERA_BOSS) {
			offY = (cameraY - v3.y) * GameConfig.CAMERA_DIFF_Y2;
		}
		v3.add(offX, offY, 0);
		
		 matrix.setTranslation(v3);
		// The view follows the translation with the opposite sign, which keeps viewBounds in world
		// coordinates.
		this.viewBounds.setPosition(-v3.x, -v3.y);
		updateMapBoundary();
	}

	/**
	 * Clamps the view inside the map; with delay only the camera target for act is set, otherwise
	 * the translation jumps at once and the target goes with it.
	 */
	public final void setCenter(float x, float y, boolean delay) {
		this.viewBounds.setPosition(x - (viewBounds.getWidth() / 2f), y - (viewBounds.getHeight() / 2f));

		// Example: view width 800, map width 1000 and x 950 give 550, whose right edge 1350 passes
		// 1000, so x becomes 200 and cameraX becomes -200.
		if (viewBounds.x < 0f) {
			viewBounds.x = 0;
		} else if (viewBounds.x + viewBounds.width > mapWidth) {
			viewBounds.x = mapWidth - viewBounds.width;
		}

		if (viewBounds.y < 0f) {
			viewBounds.y = 0;
		} else if (viewBounds.y + viewBounds.height > mapHeight) {
			viewBounds.y = mapHeight - viewBounds.height;
		}

		this.cameraX = MathUtils.round(-viewBounds.x);
		this.cameraY = MathUtils.round(-viewBounds.y);
		if (!delay) {
			// Without delay the translation jumps now; with delay it changes only in later act
			// calls.
			this.matrix.setTranslation(cameraX, cameraY, 0f);
			this.updateMapBoundary();
		}
	}

	public final void setPosition(float x, float y) {
		this.viewBounds.setPosition(x, y);
		// Truncated to whole pixels, whereas setCenter rounds.
		this.cameraX = (int) -viewBounds.x;
		this.cameraY = (int) -viewBounds.y;
		this.matrix.setToTranslation(cameraX, cameraY, 0f);
		this.updateMapBoundary();
	}

	public final void move(float offX, float offY) {
		// Positive offsets move the drawn map right and up, so the view rectangle moves left and
		// down by the same amount.
		this.matrix.translate(offX, offY, 0f);
		this.cameraX += offX;
		this.cameraY += offY;
		this.viewBounds.x -= offX;
		this.viewBounds.y -= offY;
		this.updateMapBoundary();
	}

	public final MapRect getTileViewport(Rectangle worldViewport, MapRect mapRect) {
		// Converts a world rectangle to inclusive tile indices, each clamped into the grid.
		// Example: tile width 32 with x 100 and width 320 gives left 3 and right 13.
		mapRect.left = (int) (worldViewport.x / tileWidth);
		mapRect.right = (int) ((worldViewport.x + worldViewport.width) / tileWidth);
		mapRect.bottom = (int) (worldViewport.y / tileHeight);
		mapRect.top = (int) ((worldViewport.y + worldViewport.height) / tileHeight);

		if (mapRect.left < 0) {
			mapRect.left = 0;
		} else if (mapRect.left >= columns) {
			mapRect.left = columns - 1;
		}

		if (mapRect.right >= columns) {
			mapRect.right = columns - 1;
		} else if (mapRect.right < 0) {
			mapRect.right = 0;
		}

		if (mapRect.bottom < 0) {
			mapRect.bottom = 0;
		} else if (mapRect.bottom >= rows) {
			mapRect.bottom = rows - 1;
		}

		if (mapRect.top >= rows) {
			mapRect.top = rows - 1;
		} else if (mapRect.top < 0) {
			mapRect.top = 0;
		}

		return mapRect;
	}

	private final void updateMapBoundary() {
		int add = 1;
		// The int cast truncates toward zero, so a view x of -10 gives tile 0 before the one-tile
		// padding is subtracted.
		mapLeft = (int) (viewBounds.x / tileWidth) - add;
		mapRight = (int) ((viewBounds.x + viewBounds.width) / tileWidth) + add;
		mapBottom = (int) (viewBounds.y / tileHeight) - add;
		mapTop = (int) ((viewBounds.y + viewBounds.height) / tileHeight) + add;

		if (mapLeft < 0) {
			mapLeft = 0;
		} else if (mapLeft >= columns) {
			mapLeft = columns - 1;
		}

		if (mapRight >= columns) {
			mapRight = columns - 1;
		} else if (mapRight < 0) {
			mapRight = 0;
		}

		if (mapBottom < 0) {
			mapBottom = 0;
		} else if (mapBottom >= rows) {
			mapBottom = rows - 1;
		}

		if (mapTop >= rows) {
			mapTop = rows - 1;
		} else if (mapTop < 0) {
			mapTop = 0;
		}
	}

	public final int getColumns() {
		return columns;
	}

	public final int getRows() {
		return rows;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}

	public final int getMapWidth() {
		return mapWidth;
	}

	public final int getMapHeight() {
		return mapHeight;
	}

	public TiledMap getMap() {
		return map;
	}

	public final Rectangle getViewBounds() {
		return viewBounds;
	}

	public final Matrix4 getTranslation() {
		return matrix;
	}

	public final int getMapLeft() {
		return mapLeft;
	}

	public final int getMapRight() {
		return mapRight;
	}

	public final int getMapTop() {
		return mapTop;
	}

	public final int getMapBottom() {
		return mapBottom;
	}

	public final Rectangle getWorldBoundary() {
		return worldBoundary;
	}

	public static MapData getInstance() {
		return instance;
	}
	
	
}
