/*
 * Level-start popup. The constructor randomly picks a reward type id and an amount shuliang, and
 * sets isGift from GameUse.isGiftAdAvailable, but forces it false for levels 1_1 to 1_3. Without a
 * gift, the dialog shows level, life, bullet and time, then closes after 1.5 seconds. With a gift,
 * a chest animation replaces a placeholder. Tapping the chest or the ad1 button runs
 * buttonspineWidget once: it shows the gift ad, plays "dianji", swaps ad1 for ad2, scales in the
 * reward and only then enables the ad2 button. lingquhou passes id and shuliang to the listener
 * and closes.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Event;

import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.SpineWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/PsGameStarUI.json")
public class GameInDialog extends Superm3DialogAdapter {
    int life;
    int bullet;
    int time;
    String tmxPath;
    public SpineWidget spineWidget;
    public interface GameOpenListener {
        void yes(int type ,int count);
        void no();
    }
    public GameOpenListener open;
    public boolean isGift;
    public int id;
    public int shuliang;

    public GameInDialog(String tmxPath,int life,int bullet,int time, GameOpenListener itemListener) {
        this.tmxPath = tmxPath;
        this.life = life;
        this.bullet = bullet;
        this.time = time;
        // Weighted pick: id 0 has a 3/6 chance, id 1 has 2/6 and id 2 has 1/6.
        // MathUtils.random(int, int) includes both ends.
        int[] setid = {0, 0, 0, 1, 1, 2};
        id = setid[MathUtils.random(0, setid.length - 1)];
        switch (id) {
            case 0:
            // Amounts are 3 to 5 for id 0 and 15 to 30 for id 1, both inclusive, and always 1 for
            // id 2.
            shuliang = MathUtils.random(3, 5);

            break;
            case 1:
            shuliang = MathUtils.random(15, 30);
            break;
            case 2:
            shuliang = 1;
            break;
        }
        isGift = GameUse.isGiftAdAvailable();
        // The first two underscore-separated parts of tmxPath must be plain integers, otherwise
        // parseInt throws. For example, "1_3" gives high 1 and low 3, which turns isGift off.
        String[] sp = tmxPath.split("_");
        int high = Integer.parseInt(sp[0]);
        int low = Integer.parseInt(sp[1]);
        if (high == 1 && low < 4) {
            isGift = false;
        }
        open=itemListener;
        // The faint 0.1-alpha background is applied only to the non-gift layout.
        if (!isGift) {
            setBackground(new Color(0, 0, 0, 0.1f));
        }
        setAutoClose(false);

    }
    @Override
    protected void doCreate(PsdGroup psdGroup) {

        String[] sp = tmxPath.split("_");
        int high = Integer.parseInt(sp[0]);
        int low = Integer.parseInt(sp[1]);
        if (!isGift) {
            findActor("yesad").remove();
            FntWidget levelFnt = findActor("noad/56");
            // Both numbers are zero-padded, so level "2_7" reads "02-07".
            levelFnt.setText(addZero(high)+"-"+addZero(low));

            FntWidget lifeFnt = findActor("noad/ming");
            lifeFnt.setText(life);

            FntWidget bulletFnt = findActor("noad/chuizi");
            bulletFnt.setText(bullet);
            FntWidget timeFnt = findActor("noad/shijian");

            // For example, 125 seconds reads "02:05".
            timeFnt.setText(secondsToString(time));
            psdGroup.addAction(Actions.delay(1.5f, new Action() {
                @Override
                public boolean act(float delta) {
                    close();
                    return true;
                }
            }));
        }else {
            findActor("noad").remove();
            findActor("yesad/ad2").setVisible(false);
            // initGiftChest must run here because it assigns spineWidget, which buttonspineWidget
            // uses on the first tap.
            initButtonStyle("yesad/image27","yesad/ad1/ui_btn_play1","yesad/ad2/ui_btn_play");
            FntWidget levelFnt = findActor("yesad/a56");
            levelFnt.setAlign(Align.center);
            levelFnt.setText(addZero(high)+"-"+addZero(low));
            initGiftChest();

            // A centered origin makes the later scale-in grow from the middle.
            findActor("yesad/ad2/groda").setOrigin(Align.center);
            findActor("yesad/ad2/groda/image217").setVisible(false);
            findActor("yesad/ad2/groda/image216").setVisible(false);
            findActor("yesad/ad2/groda/image215").setVisible(false);
            findActor("yesad/ad2/ui_btn_play").setVisible(false);
            FntWidget amountFnt = findActor("yesad/ad2/groda/57");
            amountFnt.setAlign(Align.center);
            amountFnt.setText("+"+shuliang);
            // Only the icon matching id is made visible again. Id 1 also appends "s" to the
            // amount.
            switch (id) {
                case 0:
                findActor("yesad/ad2/groda/image217").setVisible(true);

                break;
                case 1:
                findActor("yesad/ad2/groda/image216").setVisible(true);
                amountFnt.setText("+"+shuliang+"s");
                break;
                case 2:
                findActor("yesad/ad2/groda/image215").setVisible(true);
                break;
            }

        }

    }
   /**
    * buttonad1 becomes true when the chest is first used, and buttonad2 becomes true when the ad2
    * scale-in finishes. Together they control what guanbi and kaishi do.
    */
   public boolean buttonad2;
   public boolean buttonad1;
   /**
    * Before the chest is used, this closes the dialog. Once buttonad2 is set, it grants the reward
    * through lingquhou. While the chest animation is still running, it does nothing.
    */
   @PsdAn("yesad/image27")
    private final void guanbi()
    {
        if(!buttonad1) {
            close();
        }
        if (buttonad2) {
            lingquhou();
        }

    }
    @PsdAn("yesad/ad1/ui_btn_play1")
    private final void lingqu()
    {
        buttonspineWidget();
    }
    @PsdAn("yesad/ad2/ui_btn_play")
    private final void kaishi()
    {
        if (buttonad2) {
            lingquhou();
        }
    }
    /**
     * open is called with the chosen id and shuliang before the dialog closes, so the listener
     * passed to the constructor must be non-null on this path.
     */
    public void lingquhou()
    {

            open.yes(id,shuliang);

            close();



    }
    /**
     * The buttonad1 guard means the gift ad and the animation start only once, whether the tap
     * lands on the button or on the chest.
     */
    public void buttonspineWidget() {
        if (!buttonad1) {
            buttonad1 = true;
            GameUse.showGiftAd();
            findActor("yesad/ad1/ui_btn_play1").setVisible(false);
            spineWidget.playOnce("dianji", new SpineWidget.OnPlayOnceListener() {
                @Override
                public void onEvent(SpineWidget spineWidget, Event event) {

                }

                @Override
                public void onComplete(SpineWidget spineWidget) {
                    findActor("yesad/ad1").setVisible(false);
                    findActor("yesad/ad2").setVisible(true);
                    // The first scaleTo is instant, shrinking groda to 0. It then swings out to
                    // full size over 0.8 seconds, and only afterwards is the play button shown and
                    // buttonad2 set.
                    findActor("yesad/ad2/groda").addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.8f, Interpolation.swingOut), Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            findActor("yesad/ad2/ui_btn_play").setVisible(true);
                            buttonad2 = true;
                        }
                    })));
                }
            });
        }
    }



    /**
     * Swaps the "yesad/ad1/ad" placeholder for the chest spine, shifts it 10 units left, starts
     * "daiji", and makes the chest itself tappable.
     */
    private final void initGiftChest(){
        Actor chest = findActor("yesad/ad1/ad");
      spineWidget = new SpineWidget("spines/liwuhe.json", "spines/liwuhe.atlas");
        this.replace(chest, spineWidget);
        spineWidget.moveBy(-10,0);
        spineWidget.play("daiji");
        spineWidget.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                buttonspineWidget();}
        });
    }
    private final String addZero(int v){
        // Values above 9 are left as they are, so 0 to 9 gain a leading zero: 7 becomes "07".
        return v > 9 ? "" + v : "0" + v;
    }
    /**
     * Minutes wrap at 60 and hours are dropped, so 3725 seconds gives 62 % 60 = 2 minutes and 5
     * seconds, "02:05".
     */
    private final String secondsToString(int seconds) {
        int sec = seconds % 60;
        int minute = (seconds / 60) % 60;
        return append(append(new StringBuffer(), minute).append(":"), sec).toString();
    }
    private final StringBuffer append(StringBuffer buffer, int v) {
        if (v < 10) buffer.append("0");
        buffer.append(v);
        return buffer;
    }
}
