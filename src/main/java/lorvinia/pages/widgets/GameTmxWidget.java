/*
 * Loads a TMX map, builds physics walls and an ordered list of layer widgets from the map's
 * layers, then updates and draws that list through a camera that follows the map's translation.
 * The constructor sets Box2D gravity, and then init walks the map layers in file order: visible
 * tile layers become widgets chosen by name, and visible object layers are collected and handed to
 * the logic layer. act forwards delta to every layer and to mapData unless paused. onDraw swaps
 * the batch transform for the map translation, places the camera from that translation plus the
 * origin and the shake offset, and restores the batch transform at the end. shake writes random
 * values into the shared offset that onDraw reads.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.actions.TimerAction;

import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.widgets.layers.AnimationLayerWidget;
import lorvinia.pages.widgets.layers.EffectLayerWidget;
import lorvinia.pages.widgets.layers.FurnishingLayerWidget;
import lorvinia.pages.widgets.layers.HiddenItemLayerWidget;
import lorvinia.pages.widgets.layers.MapLayerWidget;
import lorvinia.pages.widgets.layers.OverlayLayerWidget;
import lorvinia.pages.widgets.layers.PengZhuangLayerWidget;
import lorvinia.pages.widgets.layers.RoleLayerWidget;
import lorvinia.pages.widgets.layers._LogicLayerWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.utils.ConfigTmxMapLoader;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.GameTmxMapRenderer;
import lorvinia.utils.box2d.Box2dFilterData;
import lorvinia.utils.box2d.Box2dWorld;

public class GameTmxWidget extends Actor {
	/**
	 * Static, so it is shared by every instance; onDraw overwrites it on each draw, and
	 * getTranslation returns this same vector.
	 */
	private static Vector3 tempTranslation = new Vector3();
	/**
	 * Sized to the screen once, when the class loads; onDraw recenters it on the camera before
	 * each fill.
	 */
	private static Rectangle colorRect = new Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	private MapTiledConfig tiledConfig;
	private TiledMap map;
	private MapData mapData;
	private OrthographicCamera camera;
	private OrthogonalTiledMapRenderer tiledMapRenderer;
	/**
	 * The order here is the update and draw order: TMX layer order, with the role and logic layers
	 * inserted where their layers appear and the effect layer appended last.
	 */
	private Array<MapLayerWidget> layers = new Array();
	private _LogicLayerWidget collisionLayer;
	/**
	 * Holds the batch transform saved at the start of onDraw so it can be restored at the end.
	 */
	Matrix4 matrix = new Matrix4();
	/**
	 * Added to the camera position in onDraw; shake fills it with random values and then zeroes
	 * it.
	 */
	private Vector2 offset = new Vector2();

	public GameTmxWidget(final String name, float w, float h, OnGameListener listener) {
		// Gravity must be set before init, because init creates the wall bodies in this world.
		Box2dWorld.init(new Vector2(0, -50));
		init(name, w, h, listener);
	}

	private Color backcolor;
	private boolean pause;

	private final void init(String name, float w, float h, OnGameListener listener) {
		// 地图配置
		this.tiledConfig = new MapTiledConfig("map/config.tmx");
		// 加载地图文件
		TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
		params.textureMinFilter = Texture.TextureFilter.Linear;
		params.textureMagFilter = Texture.TextureFilter.Linear;
		this.map = new ConfigTmxMapLoader().load(name, params);

		this.mapData = new MapData(map, w, h);
		// 地图描画设置
		this.camera = new OrthographicCamera();
		// A y-up camera whose viewport is w by h.
		this.camera.setToOrtho(false, w, h);
		this.camera.update();
		this.tiledMapRenderer = new GameTmxMapRenderer(map);

		// 两边的墙壁
		Rectangle leftWallRect = new Rectangle(-10, -10, 10, mapData.getMapHeight());
		// The left wall is a strip 10 wide just left of x = 0, starting at y = -10 and as tall as
		// the map.
		Body leftWall = Box2dWorld.createChainBody(leftWallRect, BodyDef.BodyType.StaticBody, 1, 0);
		// The right wall starts at the map's right edge; for a map 2000 wide it spans x 2000 to
		// 2010.
		Rectangle rightWallRect = new Rectangle(mapData.getMapWidth(), -10, 10, mapData.getMapHeight());
		Body rightWall = Box2dWorld.createChainBody(rightWallRect, BodyDef.BodyType.StaticBody, 1, 0);

		// Both walls get the ground group, category and mask, so they collide like ground.
		Filter wallFilter = new Filter();
		wallFilter.groupIndex = Box2dFilterData.groundGroupIndex;
		wallFilter.categoryBits = Box2dFilterData.groundCategoryBits;
		wallFilter.maskBits = Box2dFilterData.groundMaskBits;

		leftWall.setUserData(leftWallRect);
		rightWall.setUserData(rightWallRect);
		for (Fixture fixture : leftWall.getFixtureList()) {
			fixture.setFilterData(wallFilter);
		}
		for (Fixture fixture : rightWall.getFixtureList()) {
			fixture.setFilterData(wallFilter);
		}

		// Size is the whole map, but the origin is the viewport centre; onDraw uses the origin to
		// centre the camera.
		setSize(mapData.getMapWidth(), mapData.getMapHeight());
		setOrigin(w / 2, h / 2);

		// 底色
		String backcolorHex = this.map.getProperties().get("backcolor", String.class);
		if (backcolorHex != null) {
			try {
				// Parsed as a long because eight hex digits with the top bit set overflow int;
				// "ff0000ff" gives 4278190335, which casts to -16776961, read by Color(int) as
				// RGBA8888, that is opaque red. On failure backcolor stays null and no fill is
				// drawn.
				this.backcolor = new Color((int) Long.parseLong(backcolorHex, 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 游戏时间
		String gameTimeString = this.map.getProperties().get("time", String.class);

		// 将这几个图层的对象分出来

		// 碰撞层
		this.collisionLayer = new _LogicLayerWidget(layers, listener);

		// 掉落内容
		Array<HiddenItemLayerWidget.ItemPack> carries = new Array();

		// 路径
		Array<MapObjects> routings = new Array();
		// 引导
		Array<MapObjects> guides = new Array();
		// 存档点
		Array<MapObjects> saves = new Array();
		// Boss
		Array<MapObjects> bossAreas = new Array();

		// 覆盖层的索引
		Array<Integer> renders = new Array();
		// Set only when a layer named "nojuese" is found; otherwise it stays null and setArray is
		// skipped.
		RoleLayerWidget roleLayerWidget = null;

		// 按TMX文件的层级关系来填充层Widget
		for (int i = 0; i < this.map.getLayers().getCount(); i++) {
			MapLayer child = this.map.getLayers().get(i);

			MapLayerWidget layerWidget = null;
			// Invisible layers get no widget and add no objects.
			if (child.isVisible()) {
				if (child instanceof TiledMapTileLayer) {
					// 如果MAP层是Tile层
					if (isName(child, "dimian")) {
						layerWidget = new MapLayerWidget();
						layerWidget.setSkipGround(true);
						layerWidget.setUsedTiledMapRenderer(true);
					} else if (isName(child, "nojuese")) {
						// Added directly, so layerWidget stays null and the generic init below is
						// skipped for it.
						roleLayerWidget = new RoleLayerWidget();
						layers.add(roleLayerWidget);
					} else if (isName(child, "xunbao")) {
						layerWidget = new OverlayLayerWidget();
						renders.add(i);
					} else if (isName(child, "zhangai")) {
						layerWidget = new AnimationLayerWidget();
						// The logic layer is added here, before its animation widget is appended
						// below, so it sits just ahead of the "zhangai" layer in draw order.
						this.collisionLayer.init(this.mapData, (TiledMapTileLayer) child, this.tiledConfig);
						layers.add(this.collisionLayer);
					} else if (isName(child, "zhuangshi")) {
						layerWidget = new FurnishingLayerWidget();
					} else if (isName(child, "zhidingdiaoluo")) {
						// This widget is never added to layers; only its carries are kept, and a
						// later layer with this name replaces earlier carries.
						HiddenItemLayerWidget hiddenLayer = new HiddenItemLayerWidget();
						hiddenLayer.init(this.mapData, (TiledMapTileLayer) child, this.tiledConfig);
						carries = hiddenLayer.getCarries();
					}
				} else {
					// 对象层的分解
					if (isName(child, "lujing")) {
						routings.add(child.getObjects());
					} else if (isName(child, "yindao")) {
						guides.add(child.getObjects());
					} else if (isName(child, "pengzhuang")) {
						PengZhuangLayerWidget pengzhuang = new PengZhuangLayerWidget();
						pengzhuang.init(mapData, child, tiledConfig);
					} else if (isName(child, "cunchu")) {
						saves.add(child.getObjects());
					} else if (isName(child, "bosquyu")) {
						bossAreas.add(child.getObjects());
					}
				}
			}

			// Only the tile-layer branches set layerWidget, so the cast to TiledMapTileLayer
			// always holds here.
			if (layerWidget != null) {
				layerWidget.init(this.mapData, (TiledMapTileLayer) child, this.tiledConfig);
				this.layers.add(layerWidget);
			}
		}
		// 引导
		this.collisionLayer.setGuides(guides);
		// 碰撞设置
		this.collisionLayer.setRoutings(routings);
		// Each array may be empty if the map has no layer of that name.
		this.collisionLayer.setSavePoints(saves);
		this.collisionLayer.setBossArea(bossAreas);

		if (roleLayerWidget != null) {
			// The logic layer must already be initialised from "zhangai" for its front widgets to
			// exist here.
			roleLayerWidget.setArray(this.collisionLayer.getFrontWidget());
		}

		// 最前面的效果层
		EffectLayerWidget effectLayerWidget = new EffectLayerWidget();
		// Appended last, so it is updated last and drawn above all map layers.
		layers.add(effectLayerWidget);
		this.collisionLayer.setEffectLayer(effectLayerWidget);

		// 设置游戏时间
		this.collisionLayer.setGameTime(Float.parseFloat(gameTimeString));

		// 通知掉落物品
		for (MapLayerWidget layer : layers) {
			// Every layer, including the role, logic and effect layers, receives the carries,
			// which may be an empty array.
			layer.onSetCarries(carries);
		}
	}

	public void act(float delta) {
		// While paused, nothing advances: not this actor's actions (shake included), not the
		// layers, not mapData.
		if (!pause) {
			super.act(delta);
			// 更新层
			for (int i = 0; i < this.layers.size; i++) {
				MapLayerWidget layer = this.layers.get(i);
				layer.act(delta);
			}
			mapData.act(delta);
		}
	}

	public void draw(Batch batch, float parentAlpha) {
		onDraw(batch, parentAlpha);
	}

	private final void onDraw(Batch batch, float parentAlpha) {
		this.matrix.set(batch.getTransformMatrix());

		// 使用地图的变换
		batch.setTransformMatrix(mapData.getTranslation());
		// In Box2D debug mode only the physics world is drawn, with no map layers or background.
		if (DebugUtils.onlyDebugBox2d) {
			Box2dWorld.draw(batch, batch.getProjectionMatrix(), mapData.getTranslation());
		} else {
			this.mapData.getTranslation().getTranslation(tempTranslation);
			// The camera centre is the negated map translation plus the origin, rounded to a whole
			// pixel, plus the shake offset; a translation x of -300 with origin x 400 gives 700.
			this.camera.position.set(MathUtils.round(-tempTranslation.x + getOriginX()) + offset.x,
					MathUtils.round(-tempTranslation.y + getOriginY()) + offset.y, 0);
			this.camera.update();

			// 绘制底色
			if (this.backcolor != null) {
				colorRect.setCenter(camera.position.x, camera.position.y);
				DebugUtils.fill(batch, colorRect, this.backcolor);
			}

			// 由OpenGL_LibGDX去处理MAP图层的绘制
			this.tiledMapRenderer.setView(camera);

			// 绘制各层
			for (MapLayerWidget mapLayerWidget : layers) {
				// The tile renderer uses its own batch, so this batch must end before tile
				// rendering and begin again afterwards.
				if (mapLayerWidget.isUsedTiledMapRenderer()) {
					batch.end();
					this.tiledMapRenderer.renderTileLayer(mapLayerWidget.getLayer());
					batch.begin();
				} else {
					mapLayerWidget.draw(batch, parentAlpha);
				}
			}

			// Box2D层
			Box2dWorld.draw(batch, batch.getProjectionMatrix(), mapData.getTranslation());
		}

		// 恢复SpriteBatch的变换投影
		batch.setTransformMatrix(this.matrix);
	}

	public final RoleWidget getRole() {
		return this.collisionLayer.getRoleWidget();
	}

	public final _LogicLayerWidget getCollisionLayer() {
		return this.collisionLayer;
	}

	public final MapData getMapData() {
		return this.mapData;
	}

	/**
	 * True if the layer's name equals any given name; a layer with a null name never matches.
	 */
	private static final boolean isName(MapLayer layer, String... names) {
		boolean valid = false;
		for (String name : names) {
			if (name.equals(layer.getName())) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// Layers are not children of this actor, so the stage is passed to each one by hand.
		for (MapLayerWidget mapLayerWidget : layers) {
			mapLayerWidget.setStage(stage);
		}
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isPause() {
		return pause;
	}

	public final void shake() {
		// Runs every 0.01 s of timer time, moving the offset randomly within ±20 on each axis.
		this.addAction(new TimerAction(0.01f) {
			int count;
			int length = 20;

			@Override
			protected boolean onTimer() {
				offset.set(MathUtils.random(-length, length), MathUtils.random(-length, length));

				boolean complate = false;
				count++;
				// On the 11th call the offset is reset to zero and true is returned, ending the
				// shake.
				if (count > 10) {
					offset.set(0, 0);
					complate = true;
				}
				return complate;
			}
		});
	}

	public Vector2 getOffset() {
		return offset;
	}

	public Vector3 getTranslation() {
		return tempTranslation;
	}

	public TiledMap getMap() {
		return map;
	}
}
