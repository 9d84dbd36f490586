/*
 * A save-point tile that can come from a map tile, from grid coordinates or from a pixel
 * rectangle. The two tile-less forms start hidden, and they get a box collision sized from the
 * actor when the map supplies none. setOn plays or stops the animation skin, while hide and show
 * switch visibility and the physics body. show fades and grows the widget in over 0.75 s and only
 * then enables the body. The victory flag is read once while the skin is set up, so setVictory
 * must come before initMapAttrs.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.AnimateTileSkin;

public class SavePointWidget extends AnimationTileWidget implements MovableWidget{
    private int mx;
    private int my;
    private boolean isOn;
    private boolean isVictory;
    /**
     * Defaults to true and is only stored here; it is separate from the body's own active state
     * that hide and show switch.
     */
    private boolean active=true;

    /**
     * Only stores the grid coordinates that getMx and getMy return; no pixel position is set from
     * them.
     */
    public SavePointWidget(int mx,int my) {
        super((TiledMapTile)null);
        setMapPosition(mx, my);
        setVisible(false);
    }

    public SavePointWidget(TiledMapTile tile) {
        super(tile);
    }

    /**
     * The size must be set here because onInitCollision builds the fallback collision from
     * getWidth and getHeight.
     */
    public SavePointWidget(Rectangle rectangle) {
        super((TiledMapTile)null);
        setPosition(rectangle.x, rectangle.y);
        setSize(rectangle.getWidth(), rectangle.getHeight());
        setVisible(false);
    }

    @Override
    protected void onInitCollision(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapData) {
        super.onInitCollision(tileAttrMap, mapTile, mapData);
        // Reached when neither the tile attributes nor the tile supply a collision object; the
        // body is then built from a width-by-height collision and gets the same filter and user
        // data as in the base.
        if(collision==null){
            collision=new Collision(getWidth(),getHeight());
            body = onCreateBody(collision);
            if (body != null) {
                Filter filter = onCreateBodyFilterData();
                if (filter != null) {
                    for (Fixture fixture : body.getFixtureList()) {
                        fixture.setFilterData(filter);
                    }
                }
                body.setUserData(this);
                collision.getBoundary(tempRect);
            }
        }
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
        if(isVictory){
            getAnimateTileSkin().setScaleSupport(true);
            getAnimateTileSkin().setOriginCenter(true);
            getAnimateTileSkin().play(0);
        }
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
    public final void setMapPosition(int mx,int my){
        this.mx=mx;this.my=my;
    }
    public int getMx() {
        return mx;
    }

    public int getMy() {
        return my;
    }
    public void setOn(boolean on){
        // isOn is stored even without a skin; a non-null skin must be an AnimateTileSkin, which is
        // started with play(-1) or stopped.
        isOn=on;
        if(skin!=null){
            if(on)
                ((AnimateTileSkin)skin).play(-1);
            else
                ((AnimateTileSkin)skin).stop();
        }
    }
    public boolean isOn() {
        return isOn;
    }

    public boolean isVictory() {
        return isVictory;
    }

    public void setVictory(boolean victory) {
        isVictory = victory;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Passing getColor().a and getScaleX() is what makes the fade and scale actions of show
        // appear on screen.
        if (skin != null&&isVisible()) {
            skin.draw(batch, getX(), getY(),getRotation(),getColor().a,getScaleX());
        }
        onDrawDebug(batch,parentAlpha);
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandWidget, boolean active) {

    }

    public void hide(){
        // Alpha and scale go to zero so that the next show fades and grows from nothing; a body
        // must exist here.
        setVisible(false);
        body.setActive(false);
        setColor(1,1,1,0);setScale(0);
    }
    public void show(){
        setVisible(true);
        addAction(Actions.alpha(1,0.75f));
        addAction(Actions.scaleTo(1,1,0.75f, Interpolation.swingOut));
        // Runs alongside the fade and scale, so the body turns on just as the 0.75 s grow-in ends;
        // returning true ends the action after this single run.
        addAction(Actions.delay(0.75f, new Action() {
            @Override
            public boolean act(float delta) {
                body.setActive(true);
                return true;
            }
        }));
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
