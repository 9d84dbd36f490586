/*
 * Draws a level's scrolling backdrop: first a solid colour fill over the view, then sprites loaded
 * from the top-level folders of a PSD file. Each folder becomes one Layer with its own scroll
 * factors. Each frame, act moves every sprite by scaleX times the view's x offset, and draw
 * renders only the sprites that overlap the view. viewBounds holds the rectangle returned by
 * MapData and is read again on each act and draw.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import psd.Element;
import psd.Folder;
import psd.Pic;
import psd.PsdFile;
import psd.loaders.FileManage;

import lorvinia.pages.models.MapData;
import lorvinia.utils.DebugUtils;

/** 地图背景 */
public class BackgroundLayerWidget extends Actor {
    
    /**
     * Fill colours are picked by a digit found in the PSD name; bgs[0] is also the default.
     */
    private static final Color[] bgs = new Color[] { new Color(1959060223), new Color(285671935),
        new Color(983347967), new Color(-1671275009), new Color(1857480959) };

    /** 背景图分组 */
    protected class Layer extends Array<Sprite> {
        /** 横向缩放比例 */
        public float scaleX = 1;
        /** 纵向缩放比例 */
        public float scaleY = 1;

        /**
         * <pre>
         * 按横向缩放比例偏移 sprite，y 值保持原点位置
         * </pre>
         * @param ox 坐标系原点偏移
         * @param oy 纵向偏移（未使用）
         */
        public final void setOffset(float ox, float oy) {
            for (Sprite sprite : this) {
                // 设置偏移
                sprite.setPosition(sprite.getOriginX() + scaleX * ox,
                    sprite.getOriginY());
            }
        }
    }

    private Array<Layer> layers;
    private Rectangle viewBounds;
    private Color bg = bgs[0];

    public BackgroundLayerWidget(PsdFile psd, MapData mapBoundary) {
        layers = new Array<Layer>();
        viewBounds = mapBoundary.getViewBounds();
        
        for(Element element : psd.childs) {
            if (element instanceof Folder) {
                Folder folder = (Folder) element;
                Layer layer = new Layer();
                // A folder whose right edge lands on the view width gets scale 1 and moves with
                // the view. A folder spanning the whole map gets viewWidth / mapWidth. Example: x
                // 0, width 3200, view 800, map 3200 gives 1 - 2400/3200 = 0.25.
                layer.scaleX = 1 - (folder.x+folder.width-viewBounds.width)/mapBoundary.getMapWidth();
                layer.scaleY = 1 - (folder.y+folder.height-viewBounds.height)/mapBoundary.getMapHeight();
                layers.add(layer);
                for (Element e : folder.childs) {
                    if (e instanceof Pic) {
                        Pic pic = (Pic) e;
                        Texture texture = FileManage.get(pic.textureName.replace(" ", ""), Texture.class);
                        Sprite sprite = new Sprite(texture);
                        // The origin stores the sprite's unshifted position, which setOffset reads
                        // back every frame as its base.
                        sprite.setOrigin(folder.x + e.x, folder.y + e.y);
                        sprite.setPosition(folder.x + e.x, folder.y + e.y);
                        layer.add(sprite);
                    }
                }
            }
        }
        /* 简单用关卡定背景 */
        if (psd.psdName.contains("1")) {
            this.bg = bgs[0];
        } else if (psd.psdName.contains("2")) {
            this.bg = bgs[1]; 
        } else if (psd.psdName.contains("3")) {
            this.bg = bgs[2];
        } else if (psd.psdName.contains("4")) {
            this.bg = bgs[3];
        } else if (psd.psdName.contains("5")) {
            this.bg = bgs[4];
        }
    }

    @Override
    public void act(float delta) {
        for (Layer layer : layers) {
            // With scaleX 0.25 and view x 1000, a sprite sits 250 right of its base, so relative
            // to the view it has moved 750 left. It therefore scrolls at 1 - scaleX of the view's
            // speed.
            layer.setOffset(viewBounds.x, viewBounds.y);
        }
    }

    private static final Rectangle tempRect = new Rectangle();

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (bg != null) {
            DebugUtils.fill(batch, viewBounds, bg);
        }
        for (Layer layer : layers) {
            for (Sprite sprite : layer) {
                // Culling test in world units; tempRect is one static scratch rectangle reused for
                // every sprite test.
                tempRect.set(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
                if (tempRect.overlaps(viewBounds)) {
                    sprite.draw(batch, parentAlpha);
                }
            }
        }
    }

}
