/*
 * Builds one level node on the chapter map from the annotated PSD layout. The saved star count for
 * key "chapter_index" decides which sub-groups show. A count of -1 shows the locked common or boss
 * art and adds no listeners. A count of 0 shows the unlocked art with a looping scale pulse. A
 * positive count shows that many star images. Unlocked nodes report a click to the chapter
 * listener with chapter, index and the boss flag.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Collections;
import java.util.List;

import psd.lg0311.widget.FntWidget;
import psd.loaders.FileManage;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;
import psd.utils.Filter;

import lorvinia.game.gt.GT;
import lorvinia.pages.listeners.OnChapterListener;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3PsdAdapter;

/**
 * 图节点小控件组合
 */
@PsdAn("scenes/gamemapnode.json")
public class ChapterNodeWidget extends Superm3PsdAdapter {
    private int chapter;
    private int index;
    private boolean isBoss;
    private OnChapterListener chapterListener;

    public ChapterNodeWidget(int chapter, int index, boolean isBoss, OnChapterListener chapterListener) {
        this.chapter = chapter;
        this.index = index;
        this.isBoss = isBoss;
        this.chapterListener = chapterListener;
    }

    @Override
    protected void onCreate(PsdGroup psdGroup) {

        // The level key joins chapter and index with an underscore, e.g. chapter 2, index 7 gives
        // "2_7". The same key is read back for the star count below.
        UserData.updateLevel(chapter+"_"+index);

        // The font widget is only hidden and not used further.
        FntWidget fntWidget = findActor("afntgame");
        fntWidget.setVisible(false);
        //隐藏所有显示
        hide("/star", "/common", "/commonlock", "/bosslock", "/boss");

        int stars = UserData.getStar(chapter+"_"+index);
        //关卡编号图片
        if(index != 15) {
            Texture texture = FileManage.get("stage_"+index+".png", Texture.class);
            PsdImage stageImage = findActor("/common/stage_1");
            stageImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        }

        if(stars == -1) {
            //未开启的
            if(isBoss) display("/bosslock");
            else display("/commonlock");
        } else {
            // Star images are reversed, then the first `stars` are shown. For example, stars 2 of
            // 3 shows two stars.
            if(stars > 0) {
                PsdGroup starGroup = findActor("/star");
                starGroup.setVisible(true);
                // Collects only children named "image62", which are the star images counted below.
                List<Actor> array = starGroup.filter(new Filter<Actor>() {
                    @Override
                    public boolean accept(Actor t) {
                        return t.getName().equals("image62") ? true : false;
                    }
                });
                Collections.reverse(array);
                for(int i=0; i<array.size(); i++) {
                    array.get(i).setVisible(i<stars);
                }
            } else if(stars == 0) {
                //缩放效果
                getSource().setOrigin(Align.center);
                getSource().addAction(Actions.forever(GT.foreverScale(0.8f, 0.3f)));
            }
            //BOSS显示不同图
            if(isBoss) {
                display("/boss");
                // Returning true from touchDown accepts the touch. The empty touchUp replaces
                // ClickListener's own handling, so this listener never fires clicked.
                psdGroup.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                        return true;
                    }
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    }
                });
            }
            else {
                display("/common");
                // Same touch handling as the boss branch, added to the common node.
                psdGroup.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                        return true;
                    }
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    }
                });
            }

            // 点击事件
            psdGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only reached for unlocked nodes, because this listener is added only when
                    // stars is not -1.
                    chapterListener.onChapterSelected(chapter, index, isBoss);
                }
            });
        }
    }


}
