/*
 * A scene2d actor for a map tile that ties together a drawable skin, a collision shape and an
 * optional Box2D body. initMapAttrs runs its hooks in a fixed order: blocking flags, id, skin,
 * collision and body, then animation. It then sizes the actor from the skin or the collision
 * bounds and calls positionChanged, which keeps collision, view bounds and body in line with the
 * actor's position; subclasses change behaviour by overriding those hooks. Per-side blocking flags
 * answer isThrough for moving widgets, and doAction tells whether a rectangle comes near enough
 * for the tile to act. The static scratch vector and rectangles are shared by every instance.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import lorvinia.models.CollisionWidget;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.pages.widgets.tiles.skins.TileSkin;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.box2d.Box2dWorld;

public class TileWidget extends Actor implements CollisionWidget {
    /**
     * Padding in pixels added on every side of the view bounds in doAction.
     */
    private static final float offset=100;
    protected String id;
    protected Rectangle viewBounds;
    /**
     * Sides that block movers; all of them block unless the thru or block attributes say
     * otherwise.
     */
    protected boolean cTop = true, cBottom = true, cLeft = true, cRight = true;
    protected boolean disable;
    protected boolean shouldRemove;
    protected boolean thru;
    /**
     * Flip flags, read only when onInitTileSkin builds the texture skin, so setRotation(cell) must
     * run before initMapAttrs for a flip to show.
     */
    protected boolean fx;
    protected boolean fy;
    protected boolean actionAlways;
    protected boolean moveBodyOnce;
    protected static final Vector2 tv2 = new Vector2();
    protected static final Rectangle tempRect = new Rectangle();
    protected static final Rectangle tempRect2 = new Rectangle();
    /**
     * True only while moveBy runs; it tells positionChanged not to reset the collision to the
     * truncated actor position.
     */
    protected boolean moveBy;
    protected Collision collision;
    protected Body body;
    protected TileSkin skin;
    protected TiledMapTile tile;

    public TileWidget(TiledMapTile tile) {
        this.tile = tile;
    }

    public TileWidget(TileSkin skin) {
        this.skin = skin;
    }

    public void initMapAttrs(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // The collision step comes after the skin and reads getRotation() for the polygon. The
        // size prefers a skin with positive width and height, and otherwise takes the collision
        // boundary, whose centre also becomes the origin so a rotate360 spins about the middle;
        // for example, a 64 by 32 boundary gives origin (32, 16).
        onInitBaseInfo(tileAttrMap, mapTile, mapInfo);
        onInitAttrMap(tileAttrMap, mapTile, mapInfo);
        onInitTileSkin(tileAttrMap, mapTile, mapInfo);
        onInitCollision(tileAttrMap, mapTile, mapInfo);
        onInitAnimation(tileAttrMap, mapTile, mapInfo);
        if (skin != null && skin.getWidth() > 0 && skin.getHeight() > 0) {
            setSize(skin.getWidth(), skin.getHeight());
        } else if (collision != null) {
            collision.getBoundary(tempRect);
            setOrigin(tempRect.width/2,tempRect.height/2);
            setSize(tempRect.getWidth(), tempRect.getHeight());
        }
        viewBounds = new Rectangle(getX(), getY(), getWidth(), getHeight());
        // positionChanged syncs the collision and, if the body still sits at (0, 0), moves it to
        // the actor's position.
        positionChanged();
    }

    //===可重写的初始化方法===
    protected void onInitBaseInfo(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        if (tileAttrMap != null) {
            // Any value other than always, including the default showing, leaves doAction to its
            // distance test.
            actionAlways = tileAttrMap.get("action",String.class,"showing").equals("always");
            thru = tileAttrMap.get("thru", Boolean.class,false);
            // thru lets movers pass the top, left and right but keeps the bottom blocking.
            if (thru) {
                cTop = false;
                cLeft = false;
                cRight = false;
            }
            TileAttr blockAttr = tileAttrMap.getAttr("block");
            if (blockAttr != null) {
                if (blockAttr.has("all")) {
                    cTop = true;
                    cBottom = true;
                    cLeft = true;
                    cRight = true;
                } else if (blockAttr.has("none")) {
                    cTop = false;
                    cBottom = false;
                    cLeft = false;
                    cRight = false;
                } else {
                    // Each side is set from whether it is named, so a block attribute naming only
                    // top clears bottom, left and right, overriding thru.
                    cTop = blockAttr.has("top");
                    cBottom = blockAttr.has("bottom");
                    cLeft = blockAttr.has("left");
                    cRight = blockAttr.has("right");
                }
            }
        }
    }

    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        if (tileAttrMap != null) {
            id = tileAttrMap.get("id",String.class);
        }
    }

    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // Without a tile, the skin given to the other constructor is kept.
        if (tile != null) {
            TextureTileSkin skin = new TextureTileSkin(tile);
            skin.setFlip(fx, fy);
            this.skin = skin;
        }
    }

    protected void onInitCollision(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        Array<MapObject> objectArray = null;
        if(tileAttrMap != null) {
            objectArray=tileAttrMap.getCollision();
        }
        // A collision list in the tile attributes wins over the tile's own collision property;
        // either way only the first object is used, and a mapTile is required.
        if (mapTile != null && objectArray == null) {//默认碰撞属性
            objectArray = (Array<MapObject>) mapTile.getProperties().get("collision");
        }
        if (objectArray != null && objectArray.size > 0 && mapTile != null) {
            collision = new Collision(mapTile, objectArray.first(), mapInfo);
            // setRotation(cell) came before the collision existed, so its rotation is applied to
            // the polygon here, before the body is built from it.
            if (collision.getPolygon() != null) {
                collision.getPolygon().setRotation(getRotation());
            }
            body = onCreateBody(collision);
            if (body != null) {
                Filter filter = onCreateBodyFilterData();
                if (filter != null) {
                    for (Fixture fixture : body.getFixtureList()) {
                        fixture.setFilterData(filter);
                    }
                }
                // The user data lets code that holds the body find this widget again.
                body.setUserData(this);
                collision.getBoundary(tempRect);
            }
        }
    }

    protected Body onCreateBody(Collision collision) {
        // A polygon becomes a static chain body; a collision without a polygon gets no body.
        Body body = null;
        if (collision.getPolygon() != null) {
            body = Box2dWorld.createChainBody(collision.getPolygon(), BodyDef.BodyType.StaticBody, 0, 0);
        }
        return body;
    }

    protected Filter onCreateBodyFilterData() {
        // In Box2D, fixtures with the same positive group index always collide, so these tiles
        // collide with each other; against other fixtures, the category and mask of 254, with bit
        // 0 clear, decide.
        Filter filter = new Filter();
        filter.groupIndex = 1;
        filter.categoryBits = 254;
        filter.maskBits = 254;
        return filter;
    }

    protected void onInitAnimation(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {//初始化动画配置
        if(tileAttrMap!=null){
            TileAttr attr=tileAttrMap.getAttr("animation");
            if(attr!=null){
                if(attr.has("rotate360")){//360度旋转
                    boolean clockwise=attr.get("rotate360.clockwise",Boolean.class,false);
                    float duration=attr.get("rotate360.duration",Float.class,1.5f);
                    RotateByAction rotate=new RotateByAction();
                    // scene2d rotation grows counterclockwise, so clockwise needs -360; forever
                    // repeats the turn every duration seconds, 1.5 by default.
                    rotate.setAmount(clockwise?-360:360);
                    rotate.setDuration(duration);
                    addAction(Actions.forever(rotate));
                }
            }
        }
    }

    /**
     * Only 90, 180 and 270 change the rotation. Flip flags are set but never cleared. The polygon
     * turns here if a collision already exists; otherwise onInitCollision turns it when it is made.
     */
    public void setRotation(TiledMapTileLayer.Cell cell) {
        if (cell != null) {
            if (cell.getRotation() == TiledMapTileLayer.Cell.ROTATE_90) {
                setRotation(90);
            } else if (cell.getRotation() == TiledMapTileLayer.Cell.ROTATE_180) {
                setRotation(180);
            } else if (cell.getRotation() == TiledMapTileLayer.Cell.ROTATE_270) {
                setRotation(270);
            }
            if (cell.getFlipVertically()) {
                fy = true;
            }
            if (cell.getFlipHorizontally()) {
                fx = true;
            }
            if (collision != null && collision.getPolygon() != null) {
                collision.getPolygon().setRotation(getRotation());
            }
        }
    }

    public final void doDestroy() {
        if (body != null) {
            Box2dWorld.destroy(body);
            // Nulling the body makes later calls do nothing and keeps positionChanged off a
            // destroyed body.
            body = null;
        }
    }

    public final void shouldRemove(boolean isRemove) {
        shouldRemove = isRemove;
        // Passing false only clears the flag; a destroyed body is not rebuilt.
        if (isRemove) {
            doDestroy();
        }
    }

    public final boolean shouldRemove() {
        return shouldRemove;
    }

    @Override
    public void moveBy(float x, float y) {
        // super.moveBy calls positionChanged while the flag is set, so the collision is shifted by
        // the exact float delta instead of being reset to the int-truncated position. Two moves of
        // 0.4 from x 0 thus put it at 0.8, not at (int)0.8 = 0.
        moveBy = true;
        super.moveBy(x, y);
        if (collision != null) {
            collision.translate(x, y);//store this to polygon
        }
        moveBy = false;
    }

    @Override
    protected void positionChanged() {
        if (!moveBy && collision != null) {
            collision.setPosition((int) getX(), (int) getY());
        }
        // Created here when positionChanged runs before initMapAttrs has made viewBounds.
        if (viewBounds == null) {
            viewBounds = new Rectangle();
        }
        viewBounds.setPosition((int) getX(), (int) getY());
        if (body != null) {
            Vector2 p = body.getPosition();
            // The body is placed only while it sits exactly at (0, 0), which sets its first
            // position; later actor moves leave a placed body where it is. A body here assumes a
            // collision exists.
            if (p.x == 0 && p.y == 0) {
                Box2dWorld.pix2metre(tv2.set(getX(), getY()));
                if(collision.getCircle()!=null&&(getX()!=0||getY()!=0)){
                    Circle circle=collision.getCircle();
                    // A circle body shifts by half its radius on each axis: a 32 px radius adds 16
                    // px. This happens only once the tile is placed away from (0, 0), so the
                    // unplaced body stays at the origin and is placed here later.
                    tv2.add(Box2dWorld.pix2metre(circle.radius/2),Box2dWorld.pix2metre(circle.radius/2));
                }
                body.setTransform(tv2, 0);
            }
        }
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        // Actions on the actor run even when it is hidden; only the skin's own animation pauses.
        if (skin != null&&isVisible()) {
            skin.act(delta);
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (skin != null) {
            skin.draw(batch, getX(), getY(),getRotation(),getColor().a,getScaleX());
        }
        onDrawDebug(batch,parentAlpha);
    }

    protected void onDrawDebug(Batch batch, float parentAlpha) {
        if (DebugUtils.debug && collision != null) {
            collision.drawDebug(batch,parentAlpha);
        }
    }

    @Override
    public Rectangle getViewBounds() {
        return viewBounds;
    }

    @Override
    public Collision getCollision() {
        return collision;
    }

    public Body getBody() {
        return body;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isDisable() {
        return disable;
    }

    public boolean isThru() {
        return thru;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean isCollision(Collision collision) {
        if (this.collision != null) {
            return this.collision.isCollision(collision);
        }
        return false;
    }

    @Override
    public boolean isThrough(MovableWidget movableWidget, Direction dir) {
        boolean isThru=true;
        // A monster against any non-monster tile is judged by the monster's own isThrough, and an
        // ObstacleWidget passes everything. Other movers meet the side flag for dir, for example
        // bottom checks cBottom, and a dir outside the four sides passes.
        if(movableWidget instanceof MonsterWidget&&!(this instanceof MonsterWidget)){//如果是怪物类,除怪物类外均可穿越
            isThru=movableWidget.isThrough(movableWidget, dir);//判断怪物穿越属性
        }else if(movableWidget instanceof  ObstacleWidget ){//如果是障碍物,均可穿越

        }else{
            if (dir == Direction.bottom) {
                isThru=!cBottom;
            } else if (dir == Direction.top) {
                isThru=!cTop;
            } else if (dir == Direction.left) {
                isThru=!cLeft;
            } else if (dir == Direction.right) {
                isThru=!cRight;
            }
        }
        return isThru;
    }

    @Override
    public void updateCollision(MovableWidget movableWidget, TileWidget tileWidget, Direction dir, boolean sensor) {

    }

    @Override
    public boolean hasEvent(MovableWidget movableWidget, Direction dir) {
        return false;
    }

    @Override
    public boolean doAction(Rectangle rect) {
        if(actionAlways){//如果显示时总是执行Action
            return true;
        }else {
            // The pooled rectangle avoids a new allocation on each test and shadows the shared
            // static one; a 32 by 32 tile at (200, 300) is tested as (100, 200, 232, 232).
            Rectangle tempRect = Pools.obtain(Rectangle.class);
            tempRect.set(viewBounds.x - offset, viewBounds.y - offset, viewBounds.width + offset + offset, viewBounds.height + offset + offset);
            boolean doAction = rect.overlaps(tempRect);
            Pools.free(tempRect);
            return doAction;
        }
    }

    public void setActionAlways(boolean actionAlways) {
        this.actionAlways = actionAlways;
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }

    /**
     * This is an unchecked cast: the caller's target type decides it, and a mismatch throws
     * ClassCastException at the call site.
     */
    public <T> T getSkin() {
        return (T) skin;
    }

}
