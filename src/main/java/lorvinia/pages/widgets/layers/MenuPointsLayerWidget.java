/*
 * Places level entry points on the menu map from Tiled object layers instead of tile cells.
 * onMapInit is overridden empty, so init only sizes the group. setPoints wraps each entry in a
 * PsdGroup, positions that group at the object's x and y, and adds it as a child. It remembers as
 * head the entry whose level matches UserData.currentLevel.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.PsdAdapter;
import psd.reflect.PsdGroup;

import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.MenuPointWidget;
import lorvinia.records.UserData;

/** 菜单关卡入口层 */
public class MenuPointsLayerWidget extends MenuLayerWidget {
    private MenuPointWidget head;
    private OnMenuListener listener;
	
	public MenuPointsLayerWidget(OnMenuListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMapInit(MapData mapBoundary, TiledMapTileLayer layer) {
		
	}
	
	public final void setPoints(Array<MapObjects> pointsObjects) {
		// 逐图层添加
		for (MapObjects objects : pointsObjects) {
			// 遍历图层对象，获取入口
			for (MapObject obj : objects) {
				// Rectangle entries are added even when levelid or name is missing; texture
				// entries below need both.
				if (obj instanceof RectangleMapObject) {
					// 入口用 rectangle 来作标签，用 levelid 属性来区别关卡，用 name 属性来获取关卡名
					String level = obj.getProperties().get("levelid", String.class);
					String name = obj.getProperties().get("name", String.class);
					Rectangle r = ((RectangleMapObject) obj).getRectangle();
					MenuPointWidget pt = new MenuPointWidget(listener);
					PsdGroup pg = PsdAdapter.reflect(pt);
					pt.setLevel(level);
					pt.setName(name);
					// The PsdGroup, not pt itself, is what gets positioned and added to this
					// layer.
					pg.setPosition(r.getX(), r.getY());
					addActor(pg);
					// A later match overwrites an earlier one, and head keeps its old value when
					// nothing in this call matches.
					if (level != null && level.equals(UserData.currentLevel)) {
						head = pt;
					}
				} else if (obj instanceof TextureMapObject) {
					String level = obj.getProperties().get("levelid", String.class);
					String name = obj.getProperties().get("name", String.class);
					if (level != null && name != null) {
						TextureMapObject ro = (TextureMapObject) obj;
						MenuPointWidget pt = new MenuPointWidget(listener);
						PsdGroup pg = PsdAdapter.reflect(pt);
						pt.setLevel(level);
						pt.setName(name);
						pg.setPosition(ro.getX(), ro.getY());
						addActor(pg);
						if (level.equals(UserData.currentLevel)) {
							head = pt;
						}
					}
				}
			}
		}
	}

	/**
	 * Null until setPoints finds an entry for the current level.
	 */
	public MenuPointWidget getHead() {
		return head;
	}

	
}
