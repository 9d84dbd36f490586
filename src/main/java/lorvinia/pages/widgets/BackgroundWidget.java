/*
 * Loads a PSD layout named by the map's "backpsd" property and turns its top-level children into
 * parallax layers that follow the tile map's view. Each child gets a Property holding its starting
 * position. A group may carry a "tmx" param, which puts the tile widget in its place, and a "move"
 * param, which sets scroll ratios, delay and whether to repeat the group across the needed width.
 * Every frame, act places each layer from its origin, the view bounds times its ratio, and the
 * tile widget's offset. Texture names used by images inside groups are collected so release can
 * unload them.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import java.util.HashSet;
import java.util.LinkedList;

import org.json.m.JSONObject;

import psd.Folder;
import psd.Param;
import psd.Pic;
import psd.PsdFile;
import psd.loaders.FileManage;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;

/**
 * 加载背景PSD文件
 */
public class BackgroundWidget extends WidgetGroup {
    /**
     * Shared pool for the delayed positions queued each frame, so entries are reused rather than
     * allocated.
     */
    private static Pool<Vector2> v2Pool = Pools.get(Vector2.class);

    private HashSet<String> imagePaths = new HashSet<String>();
    private Array<Property> offsets = new Array<Property>();
    private PsdGroup psdGroup;
    private GameTmxWidget tmxWidget;


    public BackgroundWidget(GameTmxWidget tmxWidget) {
        this.tmxWidget = tmxWidget;
        PsdFile psdFile = FileManage.get(getPsdPath(tmxWidget), PsdFile.class);
        this.psdGroup = new PsdGroup(psdFile);
        Array<Actor> array = psdGroup.getChildren();
        for (int i = 0; i < array.size; i++) {
            final Actor actor = array.get(i);
            // The origin is captured here, before any replacement, so a repeated group still moves
            // from the original layer's position.
            final Property property = new Property(actor);
            offsets.add(property);

            if(actor instanceof PsdGroup) {
                final PsdGroup layer = (PsdGroup) actor;
                // 参数
                if(layer.getParams() != null) {
                    for (Param param : layer.getParams()) {
                        // 转换为图块widget添加到当前组合下
                        if("tmx".equals(param.getId())) {
                            // The tile widget is inserted right after the layer and the layer
                            // removed, so the map draws at the layer's depth.
                            psdGroup.addActorAfter(layer, tmxWidget);
                            layer.remove();
                        }
                        // 初始化移动属性
                        if("move".equals(param.getId())) {
                            property.init(layer, param);
                        }
                    }
                }
                // 重复图组合填满所需宽度
                if(property.autoFix) {
                    Group group = new Group();
                    group.setName(layer.getName());
                    Folder folder = layer.getPsdFolder();
                    // Width to cover is the map width scaled by the horizontal ratio plus the
                    // screen width. For example, map 2000, ratio 0.5 and screen 800 give 1800, so
                    // copies are laid side by side until their summed width reaches 1800.
                    float minWidth = tmxWidget.getWidth()*property.x+Gdx.graphics.getWidth();
                    float cWidth = 0;
                    while(cWidth < minWidth) {
                        // A folder with no children leaves the group empty.
                        if(folder.childs.size() <=0) break;
                        PsdGroup pg = new PsdGroup(folder, FileManage.getAssetManager());
                        pg.setPosition(cWidth, 0);
                        group.addActor(pg);
                        cWidth += pg.getWidth();
                    }
                    psdGroup.addActorAfter(layer, group);
                    layer.remove();
                    // From now on the Property moves the group of copies instead of the removed
                    // layer.
                    property.actor = group;
                } else {
                    property.actor = actor;
                }
                // 遍历图组合中的图片元素的所用资源
                for (Actor picActor : layer.getChildren()) {
                    if(picActor instanceof PsdImage) {
                        Pic pic = ((PsdImage)picActor).getPsdPic();
                        imagePaths.add(pic.textureName);
                    }
                }

            } else {
                property.actor = actor;
            }
        }
        addActor(psdGroup);
        setSize(psdGroup.getWidth(), psdGroup.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Rectangle viewBounds = tmxWidget.getMapData().getViewBounds();
        for(Property property : offsets) {
            property.act(viewBounds, delta);
        }
    }

    /**
     * 释放不用的图片资源
     */
    public final void release() {
        for (String imgPath : imagePaths) {
            FileManage.getAssetManager().unload(imgPath);
        }
    }


    private final static String getPsdPath(GameTmxWidget tmxWidget) {
        String path = tmxWidget.getMap().getProperties().get("backpsd",String.class);
        return "scenes/"+path+".json";
    }

    /**
     * Psd组合的移动属性
     */
    private final class Property {
        /**
         * Queue of pending positions used only when delay is positive; entries come from and
         * return to the pool.
         */
        LinkedList<Vector2> list = new LinkedList<Vector2>();
        /** 移动的X轴偏移比 */
        float x;
        /** 移动的Y轴偏移比 */
        float y;
        /** 移动延时  */
        float delay;
        /** 计时器 */
        float delayTimer;
        /** 是否自动铺满宽度 */
        boolean autoFix;
        /** 原始坐标 */
        float ox;
        float oy;
        /** 更新绘制的元素 */
        Actor actor;

        public Property(Actor actor) {
            ox = actor.getX();
            oy = actor.getY();
        }

        /**
         * 执行坐标
         * @param delta 运行时间
         * @param viewBounds 视图范围
         */
        public void act(Rectangle viewBounds, float delta) {
            Vector2 off = tmxWidget.getOffset();
            // Ratio 0 keeps the layer fixed and ratio 1 moves it with the map. For example, ox 0,
            // view x 400, ratio 0.5 and offset 0 give tx = -200. Layers without a "move" param
            // have ratios 0.
            float tx = ox + -viewBounds.x*x + off.x;
            float ty = oy + -viewBounds.y*y + off.y;
            // 延时
            if(delay > 0) {
                // With a delay, a position is queued every frame. Nothing moves until the timer
                // reaches delay. After that, each frame applies the current x with the oldest
                // queued y, so vertical motion lags by the frames queued during the delay.
                list.add(v2Pool.obtain().set(tx, ty));
                if(delayTimer < delay) {
                    delayTimer += delta;
                } else {
                    Vector2 v2 = list.removeFirst();
                    actor.setPosition(tx, v2.y);
                    v2Pool.free(v2);
                }
            } else {
                actor.setPosition(tx, ty);
            }
        }

        void init(PsdGroup layer, Param param) {
            JSONObject json = param.getJson();
            // The ratios are read unconditionally, while delay and fit are optional and default to
            // 0 and false.
            x = (float)json.getDouble("x");
            y = (float)json.getDouble("y");
            if(json.has("delay")) delay = (float)json.getDouble("delay");
            if(json.has("fit")) autoFix = json.getBoolean("fit");
        }
    }
}
