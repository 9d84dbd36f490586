/*
 * A short-lived piece of a broken brick. The constructor gives it a texture skin and a dynamic
 * Box2D body sized to the texture, with the given gravity scale and starting velocity. It also
 * gets a timeline that fades it out and then asks for removal. Each act copies the body's
 * position, converted from metres to pixels, onto the actor, so physics moves it and the stage
 * only draws it. Its MovableWidget hooks are empty or return fixed values.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.box2d.Box2dWorld;

public class BrickChipWidget extends TileWidget implements MovableWidget {

    public BrickChipWidget(TextureRegion texture, float gravity, float jumping, float mx) {
        // There is no map tile; the skin, the collision shape and the body are all built below
        // from the texture.
        super((TiledMapTile) null);
        skin = new TextureTileSkin(texture)
                .setDrawAlpha(true);
        collision = new Collision(skin.getWidth(), skin.getHeight());

        // onCreateBody returns null when the collision has no polygon, and the next lines use body
        // without a check, so the texture's size must yield a polygon.
        body = onCreateBody(collision);
        body.setUserData(this);
        body.setGravityScale(gravity);
        body.setLinearVelocity(mx, jumping);

        Filter filter = onCreateBodyFilterData();
        if (filter != null) {
            for (Fixture fixture : body.getFixtureList()) {
                fixture.setFilterData(filter);
            }
        }
        setSize(skin.getWidth(), skin.getHeight());
        // Fading starts at 1.5 s and lasts 1 s, ending at 2.5 s, exactly when the removal action
        // below fires.
        addAction(Actions.delay(1.5f, Actions.alpha(0, 1f)));
        addAction(Actions.delay(2.5f, new Action() {
            @Override
            public boolean act(float delta) {
                BrickChipWidget.this.shouldRemove(true);
                return true;
            }
        }));
        setActionAlways(true);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        Body body = null;
        if (collision.getPolygon() != null) {
            body = Box2dWorld.createPolygonBody(
                    collision.getPolygon(),
                    BodyDef.BodyType.DynamicBody,
                    0,
                    0);
        }
        return body;
    }

    @Override
    protected Filter onCreateBodyFilterData() {
        Filter filter = new Filter();
        // All chips share group -1, so they never collide with one another.
        filter.groupIndex = -1;
        filter.categoryBits = 0x00FE;
        filter.maskBits = 0x0004;
        return filter;
    }

    @Override
    public void act(float delta) {
        Vector2 pos = Box2dWorld.metre2pix(body);
        // Physics owns the position; the actor follows the body each frame before its actions run.
        setPosition(pos.x, pos.y);
        super.act(delta);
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
    public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction direction, boolean isCollision) {

    }

    @Override
    public boolean isMoving() {
        return true;
    }

    @Override
    public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {

    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {

    }
}
