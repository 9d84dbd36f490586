/*
 * Cloud overlay from the annotated PSD layout that, when played, pushes each cloud sideways and
 * fades it out. Clouds whose centre is at or left of the group's midline drift left and the rest
 * drift right. Each cloud gets a random speed between 220 and 750 units per second. The whole
 * overlay removes itself after 30 seconds.
 */
package lorvinia.pages.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.PsdAdapter;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

/**
 * 关卡章节开启的云位置偏移效果
 */
@PsdAn("scenes/chapterlock.json")
public class ChapterCloudWidget extends PsdAdapter {
    private static float minSpeed = 220;
    private static float maxSpeed = 750;

    public final void play() {
        PsdGroup psdGroup = getSource();
        psdGroup.setTouchable(Touchable.disabled);

        final float cx = psdGroup.getWidth()/2;
        Array<Actor> array = psdGroup.getChildren();

        for(Actor actor : array) {
            // Uses <=, so a cloud centred exactly on the midline drifts left.
            boolean driftLeft = actor.getX(Align.center) <= cx;
            float speed = MathUtils.random(minSpeed, maxSpeed);
            if(driftLeft) speed = -speed;
            playEffect(actor, speed);
        }

        // 30秒后自动消失
        float delay = 30;
        // After the delay, the source group is removed from its parent, and returning true ends
        // the action.
        getSource().addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                getSource().remove();
                return true;
            }
        }));

    }

    /**
     * 位置和透明效果
     * @param actor 云对象
     * @param speed 速度
     */
    private final void playEffect(Actor actor, float speed) {
        float time = 30;
        // Distance is speed times 30 over 30 seconds, e.g. speed -300 moves 9000 units left.
        actor.addAction(Actions.moveBy(speed*time, 0, time));
        // Integer fade time of 3 to 6 seconds, so clouds are invisible long before the movement
        // ends.
        actor.addAction(Actions.alpha(0, MathUtils.random(3, 6)));
    }
}
