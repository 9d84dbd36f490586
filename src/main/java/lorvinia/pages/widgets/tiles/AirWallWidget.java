/*
 * An invisible map wall that only monsters collide with. It implements MovableWidget with no
 * forces and no movement, its routing and drift-sand hooks do nothing, and it is drawn only while
 * DebugUtils.debug is on.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.physics.box2d.Filter;

import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.utils.DebugUtils;

public class AirWallWidget extends AnimationTileWidget implements MovableWidget {

    public AirWallWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected Filter onCreateBodyFilterData() {
        Filter filter = new Filter();
        // Box2D rule: fixtures sharing a negative group index never collide with each other;
        // otherwise two fixtures collide only if each one's category bits match the other's mask
        // bits.
        filter.groupIndex = -1;
        filter.categoryBits = 0x04;
        filter.maskBits = 0x08;
        return filter;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {

    }

    @Override
    public float getForceX(float dt) {
        return 0;
    }

    @Override
    public float getForceY(float dt) {
        return 0;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {

    }

    @Override
    public boolean isThrough(MovableWidget moveableWidget, Direction dir) {
        // A MonsterWidget gets false and is blocked; every other movable passes.
        return !(moveableWidget instanceof MonsterWidget);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (DebugUtils.debug)
            super.draw(batch, parentAlpha);
    }
}
