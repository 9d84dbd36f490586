/*
 * An actor that loads a TMX map with nearest-neighbour texture filtering and draws it through its
 * own orthographic camera and tile renderer, sized to the given width and height. A drag pans that
 * camera. Drawing interrupts the stage's batch, clears the screen and renders the map, then
 * resumes the batch.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;

import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.widgets.layers.MapLayerWidget;
import lorvinia.pages.widgets.layers._LogicLayerWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;

public class GameTmxTestWidget extends Actor {
    
    /** 图层 */
    private Array<MapLayerWidget> layers = new Array<MapLayerWidget>();
    /** 碰撞图层 */
    private _LogicLayerWidget collisionLayer;

    private MapData mapData;

    OrthographicCamera camera;
    TiledMap tiledMap;
    TiledMapRenderer tiledMapRenderer;

    public GameTmxTestWidget(String tmx, float width, float height, OnGameListener onGameListener) {
        camera = new OrthographicCamera();
        // Y-up camera whose viewport matches the widget size, centred on that viewport.
        camera.setToOrtho(false, width, height);
        camera.update();

        TmxMapLoader.Parameters parameters = new TmxMapLoader.Parameters();
        parameters.textureMinFilter = Texture.TextureFilter.Nearest;
        parameters.textureMagFilter = Texture.TextureFilter.Nearest;
        tiledMap = new TmxMapLoader().load(tmx, parameters);

        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        addCaptureListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // The camera moves opposite to the drag so the map follows the finger. The
                // position is then rounded to whole units.
                camera.position.add(-deltaX, -deltaY, 0);
                camera.position.x = MathUtils.round(camera.position.x);
                camera.position.y = MathUtils.round(camera.position.y);
            }
        });

        setSize(width, height);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The stage batch is ended before the raw GL calls and the renderer's own batch, then
        // restarted after, so later actors draw with it normally.
        batch.end();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Clears the whole colour buffer to black, so anything drawn earlier this frame is wiped.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Updates the matrices after any pan change so setView uses the current position.
        camera.update();

        tiledMapRenderer.setView(camera);
        tiledMapRenderer.render();

        batch.begin();
    }

    public void setPause(boolean pause) {

    }

    public final RoleWidget getRole() {
        return collisionLayer.getRoleWidget();
    }

    public final _LogicLayerWidget getCollisionLayer() {
        return collisionLayer;
    }
    
    public final MapData getMapData() {
        return mapData;
    }
    
    @Override
    protected void setStage(Stage stage) {
        // Layer widgets are not children of this actor, so the stage is passed on to each one by
        // hand.
        super.setStage(stage);
        for(MapLayerWidget mapLayerWidget : layers) {
            mapLayerWidget.setStage(stage);
        }
    }
}
