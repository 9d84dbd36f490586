/*
 * Monster projectile that flies as a weightless Box2D body, keeps the widget in step with it, and
 * records hits and its own removal. Given a skin path, it loads a looping animation, sizes itself
 * to it and builds its own dynamic polygon body; given a tile, the parent's skin and collision
 * setup apply instead. A contact passed to doHit stores a pixel-space point, which getHitEffect
 * consumes once to play a sound and build an effect widget. doDisappear either hands control to
 * the listener or knocks the bullet back, fades it and flags it for removal.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import lorvinia.configs.GameConfig;
import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.listeners.OnMonsterBulletListener;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.box2d.Box2dWorld;

public class MonsterBulletWidget extends AnimationTileWidget implements MovableWidget {
    private String skinPath;
    /**
     * Kept as fields so a velocity set before the body exists is applied later in onInitCollision.
     */
    private float vx, vy;
    private boolean doHit, doDisappear, isBoss;
    private Vector2 hitPoint;
    private String hitEffect;
    private OnMonsterBulletListener listener;

    /**
     * The null tile plus a non-null skinPath selects the custom skin and collision branches; vy
     * starts at 0, so the shot starts out horizontal.
     */
    public MonsterBulletWidget(String path, float vx) {
        super(null);
        this.vx = vx;
        skinPath = path;
    }

    public MonsterBulletWidget(TiledMapTile tile) {
        super(tile);
    }

    public void setLinearVelocity(float x, float y) {
        vx = x;
        vy = y;
        if (body != null) body.setLinearVelocity(vx, vy);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attr, TiledMapTile tile, MapData info) {
        if (skinPath != null) {
            PsdAnimation pa = MapUtil.translate("skins", skinPath);
            pa.setDuration(0.5f);
            pa.animation.setPlayMode(Animation.PlayMode.LOOP);

            // The anonymous skin forwards animation-finished events to this widget's own handler.
            skin = new AnimateTileSkin(pa) {
                @Override
                protected void onAnimationFinished(PsdAnimation psdAnimation) {
                    MonsterBulletWidget.this.onAnimationFinished(psdAnimation);
                }
            };

            setSize(skin.getWidth(), skin.getHeight());
        } else {
            super.onInitTileSkin(attr, tile, info);
        }
    }

    @Override
    protected void onInitCollision(TileAttrMap attr, TiledMapTile tile, MapData info) {
        if (skinPath != null) {
            // The box is sized from the skin size set in onInitTileSkin, so skin setup has to run
            // first.
            collision = new Collision(getWidth(), getHeight());
            body = onCreateBody(collision);
            body.setUserData(this);
            body.setLinearVelocity(vx, vy);
            Filter filter = onCreateBodyFilterData();
            if (filter != null) {
                for (Fixture fixture : body.getFixtureList()) {
                    fixture.setFilterData(filter);
                }
            }
        } else {
            super.onInitCollision(attr, tile, info);
            body.setLinearVelocity(vx, vy);
        }
    }

    @Override
    protected Filter onCreateBodyFilterData() {
        Filter filter = new Filter();
        // Box2D lets categoryBits and maskBits decide when groupIndex is 0, so this bullet
        // (category 4) only collides with fixtures in category 8.
        filter.groupIndex = 0;
        filter.categoryBits = 4;
        filter.maskBits = 8;
        return filter;
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        Body body = null;
        if (collision.getPolygon() != null)
            body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 0);
        // Zero gravity keeps the flight straight; doDisappear raises it to 0.5 so the bullet
        // drops.
        body.setGravityScale(0);
        return body;
    }

    @Override
    public float getForceX(float delta) {
        // Motion comes only from the body's velocity, so no extra force is reported on either
        // axis.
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
    public void setRouting(Polyline polyline, MapObject object, MapData info) {

    }

    @Override
    public boolean isThrough(MovableWidget movableWidget, Direction dir) {
        // Items and ladders never block a bullet.
        if (movableWidget instanceof ItemWidget || movableWidget instanceof LadderWidget)
            return true;
        return super.isThrough(movableWidget, dir);
    }

    @Override
    public void setInDriftSand(SandDriftWidget widget, boolean inSand) {

    }

    @Override
    public void act(float delta) {
        if (body != null) {
            // Physics owns the position; it is converted from metres to pixels each frame before
            // the parent acts.
            Vector2 position = Box2dWorld.metre2pix(body);
            setPosition(position.x, position.y);
        }
        super.act(delta);
    }

    @Override
    public void updateCollision(MovableWidget movableWidget, TileWidget tile, Direction dir, boolean isCollision) {
        // Any collision reported here flags the bullet for removal.
        shouldRemove(isCollision);
    }

    @Override
    public boolean doAction(Rectangle rectangle) {
        return true;
    }

    public final boolean isActive() {
        return !doDisappear;
    }

    public final void doDisappear() {
        // The flag makes this run at most once, and only after a body exists.
        if (body != null && !doDisappear) {
            doDisappear = true;
            // A listener that returns true takes over; otherwise the default knock-back runs.
            if (listener == null || !listener.onDisappear(this)) {
                // vx flips sign and becomes 100 in magnitude: 200 gives -100, while 0 or less
                // gives 100.
                vx = vx > 0 ? -100 : 100;
                Vector2 velocity = body.getLinearVelocity();
                // Reverses at a quarter of the current speed and adds upward speed, so a velocity
                // of (8, 0) becomes (-2, 3).
                body.setLinearVelocity(-velocity.x / 4, 3);
                body.setGravityScale(0.5f);
                addAction(Actions.alpha(0, 0.3f));
                // The removal delay matches the 0.3 s fade, so the bullet is removed once it is
                // invisible.
                addAction(Actions.delay(0.3f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        shouldRemove(true);
                        return true;
                    }
                }));
            }
        }
    }

    public final void doHit(Contact contact) {
        // doHit is never reset, so only the first contact is ever recorded, even after
        // getHitEffect clears hitPoint.
        if (hitPoint == null && !doHit) {
            doHit = true;
            // Only the first manifold point is used, copied before it is converted to pixels.
            Vector2 point = contact.getWorldManifold().getPoints()[0];
            hitPoint = new Vector2(point);
            Box2dWorld.metre2pix(hitPoint);
        }
    }

    public final PsdAnimateWidget getHitEffect() {
        PsdAnimateWidget effect = null;
        // Returns null unless a hit is pending; clearing hitPoint means each hit yields its sound
        // and effect once.
        if (hitPoint != null) {
            if (isBoss) {
                SoundUtil.playSound("sounds/baozha");
            } else {
                SoundUtil.playSound("sounds/bullethit");
            }
            if (hitEffect != null) {
                PsdAnimation pa = MapUtil.translate("object", hitEffect);
                // Splits ROLE_BULLET_EFFECT over the frames; for example, 0.4 over 8 frames gives
                // 0.05 per frame.
                pa.animation.setFrameDuration(GameConfig.ROLE_BULLET_EFFECT / pa.length);
                effect = new PsdAnimateWidget(pa);
                effect.setPosition(hitPoint.x, hitPoint.y, Align.center);
            }
            hitPoint = null;
        }
        return effect;
    }

    public void setListener(OnMonsterBulletListener listener) {
        this.listener = listener;
    }

    public void setHitEffect(String effect) {
        this.hitEffect = effect;
    }

    public void setBoss(boolean isBoss) {
        this.isBoss = isBoss;
    }
}
