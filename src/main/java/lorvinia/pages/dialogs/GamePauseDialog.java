/*
 * Runs the pause dialog in one of two layouts, picked once in the constructor from
 * ShowSdk.isPauseShow(). The "yesad" layout has three buttons and places a native ad when shown.
 * The "noad" layout adds a close button, music and sound volume sliders, and on/off toggles. Each
 * slider is built by initProgressBar: touches on the track and pans of the knob clamp the knob's x
 * and turn it into a percent. On release that percent goes to an OnPercentChange callback, which
 * sets the volume and swaps the on/off icons. The toggles push 0 or 1 through the same callback
 * via ProgressControl.setProgress, so they need the sliders to exist first.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.lg0311.widget.ProgressBarWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;
import sdk.gamelg.ShowSdk;

import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.listeners.OnPlayPopListener;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamepause.json")
public class GamePauseDialog extends Superm3DialogAdapter implements OnPlayPopListener {
    /**
     * Set only in the no-ad layout; the toggle click listener built in initOnOffButton
     * dereferences them.
     */
    ProgressControl music, sound;
    /**
     * Read once in the constructor; it decides both which layout doCreate keeps and whether onShow
     * places the native ad.
     */
    boolean showAd;
    OnGameListener listener;

    public GamePauseDialog(OnGameListener listener) {
        SoundUtil.stopMusic("sounds/boseyumove");
        showAd = ShowSdk.isPauseShow();
        this.listener = listener;
        setAutoClose(false);
        SoundUtil.stopMusic("sounds/magnet");
        setBackground(new Color(0, 0, 0, 0.7f));
    }

    @Override
    public void onShow() {
        if (showAd) {
            // The "ad" actor is handed to GameUse.showNative and only then removed from its
            // parent, so the call receives it while it is still attached.
            Actor adActor = findActor("ad");
            GameUse.showNative(adActor);
            adActor.remove();
        }
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        if (showAd) {
            // The unused layout group is removed, so findActor calls below only resolve inside the
            // kept group.
            findActor("noad").remove();
            initButtonStyle("/yesad/ji");
            initButtonStyle("/yesad/chong");
            initButtonStyle("/yesad/zhu");
            playPopAction("/yesad/zhu", "/yesad/chong", "/yesad/ji");
        } else {
            findActor("yesad").remove();

            // The ad actor is also dropped here; onShow skips it when showAd is false, so nothing
            // touches it later.
            findActor("ad").remove();

            initButtonStyle("/noad/guanbi/image27");
            initButtonStyle("/noad/ji");
            initButtonStyle("/noad/chong");
            initButtonStyle("/noad/zhu");
            playPopAction("/noad/zhu", "/noad/chong", "/noad/ji");

            // The slider starts at the current music volume. The callback runs on release and from
            // the toggle. It stores the volume and shows "on" for any nonzero value and "off" only
            // for exactly 0, so dragging to the left end (percent 0) mutes and shows "off".
            music = initProgressBar("/noad/yinyue/tiaozheng/image104", "/noad/yinyue/tiaozheng/image105", SoundUtil.getVolumeMusic(), new OnPercentChange() {
                public void onPercent(float progress) {
                    SoundUtil.setVolumeMusic(progress);

                    Actor on = findActor("/noad/yinyue/on");
                    Actor off = findActor("/noad/yinyue/off");

                    on.setVisible(progress != 0);
                    off.setVisible(progress == 0);
                }
            });

            sound = initProgressBar("/noad/yinxiao/tiaozheng/image104", "/noad/yinxiao/tiaozheng/image105", SoundUtil.getVolumeSound(), new OnPercentChange() {
                public void onPercent(float progress) {
                    SoundUtil.setVolumeSound(progress);
                    SoundUtil.playSound("sounds/btn");

                    Actor on = findActor("/noad/yinxiao/on");
                    Actor off = findActor("/noad/yinxiao/off");

                    on.setVisible(progress != 0);
                    off.setVisible(progress == 0);
                }
            });

            // These must follow both initProgressBar calls, since a toggle click calls music or
            // sound.setProgress; the boolean picks which slider and volume are used.
            initOnOffButton("/noad/yinyue/on", "/noad/yinyue/off", true);
            initOnOffButton("/noad/yinxiao/on", "/noad/yinxiao/off", false);
        }
    }

    @PsdAn("/noad/guanbi")
    private final void onClickClose() {
        close();
    }

    @Override
    protected void onClose(PsdGroup group) {
        super.onClose(group);
        // Every close path runs through here, including continue, restart and back, so
        // ShowSdk.closeButton is called for each of them.
        ShowSdk.closeButton();
    }

    @PsdAn({"/yesad/ji", "/noad/ji"})
    private final void onContinueClick() {
        close();
    }

    @PsdAn({"/yesad/chong", "/noad/chong"})
    private final void onRestartClick() {
        // The dialog closes before the listener restarts the game; the three looping tracks are
        // stopped afterwards.
        close();
        listener.onRestart();
        SoundUtil.stopMusic("sounds/b1_cry");
        SoundUtil.stopMusic("sounds/b4_skill");
        SoundUtil.stopMusic("sounds/b3_rotate");
    }

    @PsdAn({"/yesad/zhu", "/noad/zhu"})
    private final void onBackClick() {
        close();
        listener.onBack();
        SoundUtil.stopMusic("sounds/b1_cry");
        SoundUtil.stopMusic("sounds/b4_skill");
        SoundUtil.stopMusic("sounds/b3_rotate");
    }

    @Override
    public void onPlayPopComplete() {
        ShowSdk.GamePause(false);
    }

    /**
     * Starting icon visibility comes from the stored volume. A click flips which icon is visible,
     * then sends 1 or 0 through ProgressControl.setProgress, which moves the knob and runs the
     * slider callback. That callback sets the volume and sets the icons again to match. Example:
     * music at 0.4 with "on" shown; a click mutes it to 0, and the next click sets it to 1, not
     * back to 0.4.
     */
    private final void initOnOffButton(String on, String off, boolean isMusic) {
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
            public void clicked(InputEvent event, float x, float y) {
                float val;

                // If neither icon is visible, nothing flips and val below becomes 0.
                if (onActor.isVisible()) {
                    onActor.setVisible(false);
                    offActor.setVisible(true);
                } else if (offActor.isVisible()) {
                    onActor.setVisible(true);
                    offActor.setVisible(false);
                }

                val = onActor.isVisible() ? 1 : 0;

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
     * The knob may travel 4 units past each end of the track, and maxX subtracts the knob width so
     * the knob's left edge stays in range. Example: a track at x 100 with width 200 and a knob 20
     * wide gives minX 96, maxX 284 and barLength 188; def 0.5 puts the knob at 96 + 94 = 190.
     */
    private final ProgressControl initProgressBar(String progressBarPath, String barPath, float def, final OnPercentChange change) {
        final Actor bar = findActor(barPath);
        final ProgressBarWidget progressBar = translateToProgressBarWidget(progressBarPath);

        final float minX = progressBar.getX() - 4;
        final float maxX = progressBar.getX() + progressBar.getWidth() - bar.getWidth() + 4;
        final float barLength = maxX - minX;

        progressBar.setPercent(def);

        // touchDown returns true so scene2d keeps sending drag and up events to this listener;
        // only touchUp reports the percent to the callback.
        progressBar.addListener(new InputListener() {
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
                float percent = setX(x);
                change.onPercent(percent);
            }

            private final float setX(float x) {
                // Touch x is local to the track, so adding the track's x turns it into the knob's
                // parent coordinates. Example with the track above: a touch at local 0 gives 100,
                // and the percent is (100 - 96) / 188 ≈ 0.021.
                x = progressBar.getX() + x;

                if (x < minX) {
                    x = minX;
                } else if (x > maxX) {
                    x = maxX;
                }

                bar.setX(x);

                float percent = (x - minX) / barLength;
                progressBar.setPercent(percent);

                return percent;
            }
        });

        float x = minX + barLength * def;
        bar.setPosition(x, bar.getY());

        // Knob drags move the knob by each pan's deltaX from its current x, instead of jumping to
        // the touch point like a track touch does.
        bar.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                setX(deltaX);
            }

            private final float setX(float x) {
                x = bar.getX() + x;

                if (x < minX) {
                    x = minX;
                } else if (x > maxX) {
                    x = maxX;
                }

                bar.setX(x);

                float percent = (x - minX) / barLength;
                progressBar.setPercent(percent);

                return percent;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The pans have already moved the knob, so the release only reports where it is.
                float percent = setX(0);
                change.onPercent(percent);
            }
        });

        // The returned control lets the toggle drive the widget, the knob and the callback
        // together.
        ProgressControl control = new ProgressControl();

        control.progress = progressBar;
        control.bar = bar;
        control.change = change;

        return control;
    }

    /**
     * setProgress recomputes the same bounds as initProgressBar from the current positions and
     * calls the callback immediately, whereas drags report only on release.
     */
    private final class ProgressControl {
        ProgressBarWidget progress;
        Actor bar;
        OnPercentChange change;

        public void setProgress(float p) {
            progress.setPercent(p);

            float minX = progress.getX() - 4;
            float maxX = progress.getX() + progress.getWidth() - bar.getWidth() + 4;
            float barLength = maxX - minX;

            float x = minX + barLength * p;

            bar.setPosition(x, bar.getY());
            change.onPercent(p);
        }
    }

    protected static interface OnPercentChange {
        public void onPercent(float progress);
    }
}
