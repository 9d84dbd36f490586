/*
 * A tile whose physics body is a kinematic body made through createSensorBody from the collision
 * polygon, in place of the static chain body the base builds. After the base setup it reads
 * driftForce and gravityForce from the tile attributes and only hands them out through getters. As
 * a MovableWidget it reports zero force and never moves, and it ignores routing and drift-sand
 * calls.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.utils.box2d.Box2dWorld;

public class SandDriftWidget extends AnimationTileWidget implements MovableWidget {
    float driftForce;
    float gravityForce;

    public SandDriftWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    public void initMapAttrs(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        super.initMapAttrs(tileAttrMap, mapTile, mapInfo);
        // The whole base setup, body creation included, runs first, so both forces are still unset
        // while the init hooks run; without the attributes they default to -0.1 and 0.35.
        driftForce = tileAttrMap.get("流沙.参数.拉力",Float.class,-0.1f);
        gravityForce = tileAttrMap.get("流沙.参数.重力",Float.class,0.35f);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        // With no polygon this returns null, and the base then skips the filter and the user data.
        Body body = null;
        if (collision.getPolygon() != null) {
            body = Box2dWorld.createSensorBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 0, 0);
        }
        return body;
    }

    @Override
    protected Filter onCreateBodyFilterData() {
        return super.onCreateBodyFilterData();
    }

    @Override
    public float getForceX(float delta) {
        return 0;
    }

    @Override
    public float getForceY(float delta) {
        return 0;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setRouting(Polyline routing, MapObject mapObject, MapData mapData) {

    }

    @Override
    public void setInDriftSand(SandDriftWidget sandWidget, boolean active) {

    }

    public float getDriftForce() {
        return driftForce;
    }

    public float getGravityForce() {
        return gravityForce;
    }
}
