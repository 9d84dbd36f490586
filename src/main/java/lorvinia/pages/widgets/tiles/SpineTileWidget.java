/*
 * A tile drawn at the bottom centre of its physics body rather than at the actor position. It uses
 * a Spine skin when the tile's skin attribute names one, and the base texture skin otherwise.
 * onInitCollision stores that anchor as a body-local point, and draw turns it into world pixels
 * each frame, so the drawing follows the body's movement and rotation. Facing is kept as the Spine
 * skin's horizontal flip, and play, playOnce and isPlaying act only on a Spine skin, giving false
 * or 0 for any other.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import lorvinia.models.Direction;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.pages.widgets.tiles.skins.TileSkin;
import lorvinia.utils.box2d.Box2dWorld;

public class SpineTileWidget extends TileWidget {
    /**
     * Body-local point in metres at half the polygon's bounding width and zero height; for a 64 px
     * wide polygon it is pix2metre(32) by 0.
     */
    private Vector2 bodyBottom;

    public SpineTileWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitCollision(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapData) {
        super.onInitCollision(tileAttrMap, mapTile, mapData);
        // Expects the base step to have produced a collision with a polygon.
        Polygon polygon=getCollision().getPolygon();
        Rectangle rectangle=polygon.getBoundingRectangle();
        bodyBottom=new Vector2(Box2dWorld.pix2metre(rectangle.width/2),0);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // With no attributes or no skin attribute, the base texture skin is built from the tile.
        if(tileAttrMap==null||tileAttrMap.getAttr("skin")==null){//默认处理方式
            super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
            return;
        }
        TileAttr skinAttr=tileAttrMap.getAttr("skin");
        // A skin attribute without a spine entry builds no skin at all, not even the texture one,
        // so skin keeps its earlier value.
        if(skinAttr.has("spine")){//创建spine动画
            skin=new SpineTileSkin("spines/"+skinAttr.get("spine.path",String.class));
        }
    }
    public void face(Direction dir){//朝向
        SpineTileSkin spineTileSkin=getSpineTileSkin();
        if(spineTileSkin!=null){
            // Only right sets the flip; every other direction, top and bottom included, clears it
            // and reads back as left.
            spineTileSkin.setFlipX(dir==Direction.right);
        }
    }
    public final Direction getFace(){
        SpineTileSkin spineTileSkin=getSpineTileSkin();
        return spineTileSkin!=null?(spineTileSkin.getFlipX()?Direction.right:Direction.left):Direction.left;
    }
    public boolean isPlaying(String key){
        boolean playing=false;
        TileSkin skin=getSkin();
        if(skin instanceof SpineTileSkin) {//如果是spine动画
            SpineTileSkin spineTileSkin = (SpineTileSkin)getSkin();
            // key must be non-null; it is compared with the skin's current play key.
            playing = key.equals(spineTileSkin.getPlayKey());
        }
        return playing;
    }
    public boolean play(String key){
        boolean success=false;
        TileSkin skin=getSkin();
        if(skin instanceof SpineTileSkin) {//如果是spine动画才能处理播放
            SpineTileSkin spineTileSkin = (SpineTileSkin)getSkin();
            success = spineTileSkin.play(key);
        }
        return success;
    }
    public float playOnce(String key,OnPlayOnceListener listener){//播放一次动画
        float duration=0;
        // Any skin other than a spine skin gives 0, as a null skin does.
        SpineTileSkin spineTileSkin = getSpineTileSkin();
        if(spineTileSkin!=null) {
            duration=spineTileSkin.playOnce(key, listener);
        }
        return duration;
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Without a body nothing is drawn, not even the debug collision.
        if(skin!=null&&body!=null){
            Vector2 v2=body.getWorldPoint(bodyBottom);
            Box2dWorld.metre2pix(v2);
            TileSkin skin=getSkin();
            if(skin instanceof SpineTileSkin){//如果是spine动画
                SpineTileSkin spineTileSkin = (SpineTileSkin)skin;
                if(spineTileSkin.getFlipX()){
                    spineTileSkin.draw(batch,v2.x,v2.y,-getRotation(), getColor().a,getScaleX());
                }else{
                    spineTileSkin.draw(batch,v2.x,v2.y,getRotation(), getColor().a,getScaleX());
                }
            }else {
                // v2 is the bottom centre, so other skins are shifted left by half their width,
                // while Spine skins take the point itself.
                skin.draw(batch, v2.x-skin.getWidth()/2, v2.y, getRotation(), getColor().a, getScaleX());
            }
            onDrawDebug(batch,parentAlpha);
        }
    }

    private SpineTileSkin getSpineTileSkin() {
        TileSkin skin=getSkin();
        if(skin instanceof SpineTileSkin){
            skin=(SpineTileSkin)skin;
        }else
            skin=null;
        return (SpineTileSkin)skin;
    }
}
