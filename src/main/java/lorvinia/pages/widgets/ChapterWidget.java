/*
 * Chapter page built from a PSD layout at a given path. Each child of "/node" is replaced by a
 * ChapterNodeWidget at the same bottom-centre position. Nodes are numbered from 1, and the last
 * one is flagged as the boss. If the cloud effect for the chapter's first level is not yet
 * recorded, a cloud overlay is centred on top. playCloudEffect plays it and records it, so later
 * builds skip it.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import psd.reflect.PsdGroup;

import lorvinia.pages.listeners.OnChapterListener;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3PsdAdapter;

/**
 * 章节小控件
 */
public class ChapterWidget extends Superm3PsdAdapter {
    ChapterCloudWidget chapterCloudWidget;
    OnChapterListener chapterListener;
    int chapter;

    public ChapterWidget(String path, int chapter, OnChapterListener chapterListener) {
        super(path);
        this.chapter = chapter;
        this.chapterListener = chapterListener;
    }

    @Override
    protected void onCreate(PsdGroup psdGroup) {
        // nodes
        Group nodeGroup = new Group();
        nodeGroup.setSize(psdGroup.getWidth(), psdGroup.getHeight());

        PsdGroup nodes = findActor("/node");
        if(nodes != null) {
            Array<Actor> array = nodes.getChildren();
            for(int i=0; i<array.size; i++) {
                Actor node = array.get(i);
                // Numbering follows child order. For example, with 15 children the indices run 1
                // to 15, and only index 15 is the boss.
                ChapterNodeWidget nodeWidget = new ChapterNodeWidget(chapter, i+1, i == array.size-1, chapterListener);
                Actor nodeActor = reflect(nodeWidget);
                // Bottom alignment keeps each node's base on its marker's base.
                nodeActor.setPosition(node.getX(Align.bottom), node.getY(), Align.bottom);
                nodeGroup.addActor(nodeActor);
            }
            // The marker group is swapped for the new page-sized group of nodes.
            replace(nodes, nodeGroup);
        }

        // cloud 触发云效果
        if(!UserData.isPlayedCloud(chapter+"_1")) {
            chapterCloudWidget = new ChapterCloudWidget();
            Actor actor = reflect(chapterCloudWidget);
            actor.setPosition(this.getSource().getWidth()/2, this.getSource().getHeight()/2, Align.center);

            getSource().addActor(actor);
        }
    }

    /**
     * 加载云效果
     */
    public void playCloudEffect() {
        // The field is null when no overlay was created, so the call then does nothing and records
        // nothing.
        if(chapterCloudWidget != null) {
            chapterCloudWidget.play();
            UserData.playCloud(chapter+"_1");
        }
    }


}
