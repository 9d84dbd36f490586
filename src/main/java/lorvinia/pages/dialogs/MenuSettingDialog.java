/*
 * Shows a settings dialog with two volume sliders and two on/off toggles, one pair for music and
 * one for sound effects. Each slider is built by initProgressBar, which wires touch input on the
 * track and drag input on the knob, and returns a ProgressControl holding the widget, knob and
 * callback. The volume is only written through the OnPercentChange callback, which runs when a
 * touch or drag ends or when setProgress is called. Each toggle's click handler flips its two
 * actors and then calls setProgress on the matching slider, so the slider, the stored volume and
 * the on/off actors stay in step.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.lg0311.widget.ProgressBarWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.SoundUtil;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gameettings.json")
public class MenuSettingDialog extends Superm3DialogAdapter {
    /**
     * Handles used by the on/off click handlers to move a slider to 0 or 1; they are read when a
     * click happens, not when the listener is built.
     */
    ProgressControl music;
    ProgressControl sound;

    /**
     * Both callbacks store the new volume and then show "on" for any non-zero value and "off" only
     * for exactly 0.
     */
    @Override
    protected void doCreate(PsdGroup psdGroup) {
        setCloseButton("guanbi");
        initButtonStyle("guanbi/image27");

        music = initProgressBar("yinyue/tiaozheng/image104", "yinyue/tiaozheng/image105", SoundUtil.getVolumeMusic(), new OnPercentChange() {
            @Override
            public void onPercent(float p) {
                SoundUtil.setVolumeMusic(p);
                Actor onActor = findActor("yinyue/on");
                Actor offActor = findActor("yinyue/off");

                onActor.setVisible(p != 0);
                offActor.setVisible(p == 0);
            }
        });
        // Unlike the music callback, this one also plays "sounds/btn" after storing the volume, so
        // the change is heard at the new level; it runs on slider release and on toggle clicks
        // alike.
        sound = initProgressBar("yinxiao/tiaozheng/image104", "yinxiao/tiaozheng/image105", SoundUtil.getVolumeSound(), new OnPercentChange() {
            @Override
            public void onPercent(float p) {
                SoundUtil.setVolumeSound(p);
                SoundUtil.playSound("sounds/btn");
                Actor onActor = findActor("yinxiao/on");
                Actor offActor = findActor("yinxiao/off");

                onActor.setVisible(p != 0);
                offActor.setVisible(p == 0);
            }
        });

        // The boolean picks which volume getter sets the starting visibility and which slider a
        // click drives.
        initOnOffButton("yinyue/on", "yinyue/off", true);
        initOnOffButton("yinxiao/on", "yinxiao/off", false);
    }

    /**
     * Shows the on or off actor to match the current volume, and registers one shared click
     * listener on both actors.
     */
    private final void initOnOffButton(String on, String off, final boolean isMusic) {
        initButtonStyle(on, off);
        display(on, off);

        final Actor onActor = findActor(on);
        final Actor offActor = findActor(off);
        if (isMusic) {
            onActor.setVisible(SoundUtil.getVolumeMusic() != 0);
            offActor.setVisible(SoundUtil.getVolumeMusic() == 0);
        } else {
            onActor.setVisible(SoundUtil.getVolumeSound() != 0);
            offActor.setVisible(SoundUtil.getVolumeSound() == 0);
        }
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // If neither actor is visible, nothing flips and the slider is still driven to 0.
                if (onActor.isVisible()) {
                    onActor.setVisible(false);
                    offActor.setVisible(true);
                } else if (offActor.isVisible()) {
                    onActor.setVisible(true);
                    offActor.setVisible(false);
                }
                // A toggle gives only full volume (1) or silence (0); the slider and stored volume
                // follow through setProgress.
                float val = onActor.isVisible() ? 1 : 0;
                if (isMusic) {
                    music.setProgress(val);
                } else {
                    sound.setProgress(val);
                }
            }
        };
        onActor.addListener(clickListener);
        offActor.addListener(clickListener);
    }

    /**
     * Clamps the knob between minX and maxX and maps its position linearly to a percent. Example:
     * track x=100, width=200, knob width=20 gives minX=96, maxX=284, barLength=188; def=0.5 places
     * the knob at 96+94=190.
     */
    private final ProgressControl initProgressBar(String progressBarPath, final String barPath, float def, final OnPercentChange change) {
        final Actor bar = findActor(barPath);
        final ProgressBarWidget progressBar = translateToProgressBarWidget(progressBarPath);

        // The knob may overrun each end of the track by 4 units, so its full range is 8 units
        // wider than track width minus knob width.
        final float minX = (progressBar.getX() - 4);
        final float maxX = (progressBar.getX() + progressBar.getWidth() - bar.getWidth() + 4);
        final float barLength = maxX - minX;

        progressBar.setPercent(def);
        progressBar.addListener(new InputListener() {

            // Returning true claims the touch, so this listener also receives the drag and release
            // events that follow.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setX(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setX(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only the release reports a percent; a touch or drag moves the knob and fill but
                // does not change the volume.
                float percent = setX(x);
                change.onPercent(percent);
            }

            // x is local to the track, so the track's x is added. Example with the numbers above:
            // local x=150 gives cx=250 and percent (250-96)/188 ≈ 0.82; local x=-20 clamps to 96
            // and gives 0.
            private final float setX(float x) {
                float cx = progressBar.getX() + x;
                if (cx < minX) {
                    cx = minX;
                } else if (cx > maxX) {
                    cx = maxX;
                }
                bar.setX(cx);
                float percent = (cx - minX) / barLength;
                progressBar.setPercent(percent);
                return percent;
            }
        });

        // Places the knob at its starting percent using the same mapping as setX.
        float cx = minX + (barLength * def);
        bar.setPosition(cx, bar.getY());
        // Dragging the knob itself moves it by the pan delta rather than to the touch point.
        bar.addListener(new ActorGestureListener() {

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // deltaX is the movement since the last pan event, added to the knob's current x
                // and then clamped.
                setX(deltaX);
            }

            private final float setX(float x) {
                float cx = bar.getX() + x;
                if (cx < minX) {
                    cx = minX;
                } else if (cx > maxX) {
                    cx = maxX;
                }
                bar.setX(cx);
                float percent = (cx - minX) / barLength;
                progressBar.setPercent(percent);
                return percent;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A zero delta leaves the knob where it is and re-derives the percent from its
                // clamped position, which is then reported.
                float percent = setX(0);
                change.onPercent(percent);
            }
        });

        ProgressControl control = new ProgressControl();
        control.progress = progressBar;
        control.bar = bar;
        control.change = change;
        return control;
    }

    /**
     * Lets code outside the touch listeners set a slider: it moves the fill and the knob and then
     * fires the same callback a release would.
     */
    private final class ProgressControl {
        Actor bar;
        ProgressBarWidget progress;
        OnPercentChange change;

        public void setProgress(float p) {
            progress.setPercent(p);

            // Recomputes the range from the current geometry with the same ±4 margins used in
            // initProgressBar, so programmatic and touch positions agree.
            float minX = (progress.getX() - 4);
            float maxX = (progress.getX() + progress.getWidth() - bar.getWidth() + 4);
            float barLength = maxX - minX;
            float cx = minX + (barLength * p);
            bar.setPosition(cx, bar.getY());
            change.onPercent(p);
        }
    }

    /**
     * Receives a percent in 0..1 after clamping.
     */
    protected interface OnPercentChange {
        void onPercent(float percent);
    }

}
