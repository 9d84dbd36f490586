/*
 * Revive offer shown when a game is lost, with a countdown that ends it. After the pop-in, a
 * TimerAction refreshes the diamond label when the balance changes, drains a bar over 6 seconds,
 * and steps a digit display from 5 down. When the count goes below 0, it reports
 * onResurrect(false) and closes. A diamond button or a rewarded video, if GameUse reports one can
 * play, reports a revive instead. The static timerStop flag freezes the countdown once either
 * choice is taken.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.actions.TimerAction;
import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.ProgressBarWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;

import sdk.gamelg.GameUse;

import lorvinia.configs.GameConfig;
import lorvinia.utils.SoundUtil;
import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.records.UserData;
import lorvinia.utils.RadialSpriteActor;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gameresurgence.json")
public class GameResurrectionDialog extends Superm3DialogAdapter implements OnUserDataChangeListener {
    /**
     * Last diamond count written to the label; the timer action compares against it so setText
     * runs only when the balance changes.
     */
    public int shownDiamond;
    /**
     * Static, so it is shared by every instance; while true, the timer action returns false
     * without advancing anything.
     */
    public static boolean timerStop;
    FntWidget diamond;
    final OnGameListener gameListener;
    PsdGroup timer;
    /**
     * Seconds left; updateTimer shows the child of "shuzi" whose index equals (int) time.
     */
    float time = 5;
    String tmxPath;
    public boolean showVideo = false;

    public GameResurrectionDialog(String tmxPath, OnGameListener gameListener) {
        SoundUtil.stopMusic("sounds/boseyumove");
        this.tmxPath = tmxPath;
        this.gameListener = gameListener;
        setAutoClose(false);
        SoundUtil.stopMusic("sounds/magnet");
        setBackground(new Color(0, 0, 0, 0.7f));
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        initButtonStyle("/guanbi/image27");
        showVideo = GameUse.iscanPlayVideo();
        if (showVideo) {
            findActor("novideo").remove();
            initButtonStyle("yesvideo/diam");
            initButtonStyle("yesvideo/free");
            initButtonStyle("yesvideo/diamto");
            // In the video layout, the "diamto" button starts hidden but is still styled and
            // included in the pop order.
            findActor("yesvideo/diamto").setVisible(false);
            playPopAction("/guanbi", "/yesvideo/diam", "/yesvideo/free", "/yesvideo/diamto");
        } else {
            findActor("yesvideo").remove();
            initButtonStyle("novideo/diam");
            playPopAction("/guanbi", "/novideo/diam");
        }

        shownDiamond = UserData.getDiamond();
        diamond = findActor("afntgame");
        diamond.setText(UserData.getDiamond());
        progressBarWidget = translateToProgressBarWidget("ui_continue_strip_b");
        // The bar starts full; the timer action drains it from here.
        progressBarWidget.setPercent(1, false);
        timer = findActor("shuzi");
        updateTimer();
    }

    @Override
    public void onPlayVideo() {

    }

    @Override
    protected void onPlayPopComplete() {
        getSource().addAction(new TimerAction(1) {
            float timeCounter;

            @Override
            public boolean act(float delta) {
                // Returning before super.act freezes the bar, the digits and the diamond label
                // together while a choice is pending.
                if (timerStop) {
                    return false;
                }
                if (shownDiamond != UserData.getDiamond()) {
                    shownDiamond = UserData.getDiamond();
                    diamond.setText(UserData.getDiamond());
                }
                timeCounter += delta;
                // The bar is 1 - elapsed / 6: 0.5 after 3 seconds and 0 at 6 seconds.
                progressBarWidget.setPercent(1 - timeCounter / 6, true);
                return super.act(delta);
            }

            @Override
            protected boolean onTimer() {
                GameResurrectionDialog.this.time--;
                // time runs 4, 3, 2, 1, 0 with a digit update at each step; the sixth onTimer call
                // takes it to -1, which gives up and closes.
                if (GameResurrectionDialog.this.time >= 0) {
                    updateTimer();
                    // Returning false keeps the action attached for the next tick.
                    return false;
                }
                gameListener.onResurrect(false, GameResurrectionDialog.this);
                GameResurrectionDialog.this.close();
                return true;
            }
        });
    }

    private final void updateTimer() {
        Array<Actor> array = timer.getChildren();
        // If "shuzi" has fewer than six children, no digit is visible for the larger counts.
        for (int i = 0; i < array.size; i++) {
            Actor actor = array.get(i);
            actor.setVisible(i == (int) time);
        }
    }

    //看视频复活
    @PsdAn("/yesvideo/free")
    private final void onVedio() {
        showVideo = true;
        // The countdown is frozen while the video plays.
        timerStop = true;
        GameUse.playVideo(new GameUse.VideoListener() {
            @Override
            public void onreward() {
                // The revive is queued as an action on the source, so it runs in the stage's next
                // act() rather than inside the video callback. Exceptions are printed and
                // swallowed, and returning true means it runs once.
                getSource().addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        try {
                            GameUse.revive(0);
                            gameListener.onResurrect(true, true, GameResurrectionDialog.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
        });
    }

    //关闭
    @PsdAn("/guanbi")
    private final void onCancel() {
        // The failure is reported before the dialog closes.
        gameListener.onResurrect(false, this);
        close();
    }

    @Override
    protected void onClose(PsdGroup group) {
        super.onClose(group);
    }

    //复活
    @PsdAn({"yesvideo/diam", "novideo/diam", "yesvideo/diamto"})
    private final void onYes() {
        timerStop = true;
        // GameUse.revive is called with the configured cost only when the balance covers it;
        // onResurrect(true, this) follows in both cases.
        if (UserData.getDiamond() >= GameConfig.RESURRECTION_DIAMOND) {
            GameUse.revive(GameConfig.RESURRECTION_DIAMOND);
        }
        gameListener.onResurrect(true, this);
    }

    protected final RadialSpriteActor translateToRadialSpriteActor(String actorPath) {
        PsdImage psdImage = findActor(actorPath);
        RadialSpriteActor actor = new RadialSpriteActor(psdImage);
        replace(psdImage, actor);
        return actor;
    }

    /**
     * Assigned in doCreate and updated by the timer action started in onPlayPopComplete.
     */
    ProgressBarWidget progressBarWidget;

    @Override
    public void onGoldChange() {

    }

    @Override
    public void onDiamondChange() {

    }
}
