/*
 * Turns the objects of a map layer into static Box2D ground bodies. Polygons and polylines become
 * chain bodies directly, rectangles are turned into a polygon first, and any other object kind
 * gets no body. Each body's fixtures get friction 1, no bounce and the shared ground collision
 * filter, and the body keeps its map object as user data.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.utils.MapUtil;
import lorvinia.utils.box2d.Box2dFilterData;
import lorvinia.utils.box2d.Box2dWorld;

public class PengZhuangLayerWidget extends MapLayerWidget {
    public void init(MapData mapBoundary, MapLayer layer, MapTiledConfig tiledConfig) {
        MapObjects mapObjects = layer.getObjects();
        for (int i = 0; i < mapObjects.getCount(); i++) {
            MapObject mapObject = mapObjects.get(i);

            Body body = null;
            if (mapObject instanceof PolygonMapObject) {
                Polygon polygon = ((PolygonMapObject) mapObject).getPolygon();
                body = Box2dWorld.createChainBody(polygon, BodyDef.BodyType.StaticBody, 0, 1);
            } else if (mapObject instanceof PolylineMapObject) {
                Polyline polyline = ((PolylineMapObject) mapObject).getPolyline();
                body = Box2dWorld.createChainBody(polyline, BodyDef.BodyType.StaticBody, 0, 1);
            } else if (mapObject instanceof RectangleMapObject) {
                Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
                // The rectangle is converted to a Polygon so the same chain-body call as for
                // polygons can build it.
                Polygon polygon = MapUtil.createPolygon(rectangle);
                body = Box2dWorld.createChainBody(polygon, BodyDef.BodyType.StaticBody, 0, 1);
            }

            if (body != null) {
                // A filter is built only when a body was created; objects of other kinds are
                // skipped without error.
                Filter filter = new Filter();
                filter.groupIndex = Box2dFilterData.groundGroupIndex;
                filter.categoryBits = Box2dFilterData.groundCategoryBits;
                filter.maskBits = Box2dFilterData.groundMaskBits;

                for (Fixture fixture : body.getFixtureList()) {
                    // Friction 1 and restitution 0 make ground surfaces grip what stands on them
                    // and keep it from bouncing off.
                    fixture.setFriction(1F);
                    fixture.setRestitution(0);
                    fixture.setFilterData(filter);
                }

                // The map object is stored as user data so code holding the body can reach the
                // source object.
                body.setUserData(mapObject);
            }
        }
    }
}
