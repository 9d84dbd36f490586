/*
 * Level-failure screen. The constructor stops two music tracks, reports the failed level and fixes
 * showAd. doCreate removes the unused layout ("yesad" or "noad") and fills the remaining one:
 * button styles, pop-in animation, a one-to-three star rating from gold against maxGold, the gold
 * and diamond counters, and the video button. The video button leads to playEffect, which hides
 * the button and grants one diamond when the rewarded video pays out. Every later actor lookup
 * picks its path from showAd, so onShow and doCreate both depend on the value set in the
 * constructor.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotix.util.json.Json;

import java.util.List;

import psd.lg0311.widget.FntWidget;
import psd.loaders.FileManage;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;
import sdk.gamelg.ShowSdk;

import lorvinia.utils.SoundUtil;
import lorvinia.models.Star;
import lorvinia.pages.GamePage;
import lorvinia.pages.MenuChapterPage;
import lorvinia.pages.listeners.OnPlayPopListener;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamefailure.json")
public class GameFailureDialog extends Superm3DialogAdapter implements OnPlayPopListener {

	int gold;
	int diamond;
	int maxGold;
	String tmxPath;
	String next;
    int time;
    /**
     * Set once in the constructor from ShowSdk.isFailureShow(). It chooses the "yesad" or "noad"
     * subtree for every lookup that follows.
     */
    boolean showAd = false;
    /**
     * Stays false until playEffect runs. After that, doCreate skips the video-button visibility
     * setup and playEffect does not hide the button again.
     */
    private boolean showVideo = false;


    public GameFailureDialog(String tmxPath, int gold,int maxGold,int diamond, float time) {
        SoundUtil.stopMusic("sounds/boseyumove");
        showAd = ShowSdk.isFailureShow();
        this.tmxPath = tmxPath;
		this.gold = gold;
        this.diamond = diamond;
        this.maxGold = maxGold;
		// The cast truncates to whole seconds, so 12.9 becomes 12.
		this.time = (int) time;
		setAutoClose(false);
		GameUse.failLevel(tmxPath);
        SoundUtil.stopMusic("sounds/magnet");
        setBackground(new Color(0, 0, 0, 0.7f));
    }

	@Override
	public void onShow() {
        // On the ad layout, the "ad" actor is passed to GameUse.showNative before it is removed
        // from the scene. On the non-ad layout, doCreate removes it instead.
        if (showAd) {
            Actor ad=   findActor("ad");
            GameUse.showNative(ad);
            ad.remove();
        }
	}

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        SoundUtil.stopMusic("sounds/gameBG");
        SoundUtil.playSound("sounds/gamewin");
        if (showAd){
            findActor("noad").remove();
            initButtonStyle("/yesad/chong");
            initButtonStyle("/yesad/zhu");
            initButtonStyle("/yesad/video/button");
            playPopAction("/yesad/zhu","/yesad/chong", "/yesad/video/button");
        }else {
            findActor("yesad").remove();
            findActor("ad").remove();
            initButtonStyle("/noad/chong");
            initButtonStyle("/noad/zhu");
            initButtonStyle("/noad/video/button");
            playPopAction("/noad/zhu","/noad/chong", "/noad/video/button");
        }

        initStar();
        int starCount;
        float starPercent=  0;
        // A zero maxGold would divide by zero, so it counts as a full score. For example, 40 of 50
        // gives 0.8 and three stars, 30 of 50 gives two, and 20 of 50 gives one.
        if (maxGold == 0) starPercent = 1;
        else starPercent = (float) gold / maxGold;
        if (starPercent >= 0.8f) starCount = 3;
        else if (starPercent >= 0.5f) starCount = 2;
        else starCount = 1;
        if (starCount > 0) {
            if (showAd){
                // All three star groups are hidden first, so only the group that matches starCount
                // is shown by playStarEffect.
                this.hide("yesad/star1","yesad/star2","yesad/star3");
                PsdGroup star = this.findActor("yesad/star" + starCount);
                this.playStarEffect(star);
            }else {
                this.hide("noad/star1","noad/star2","noad/star3");
                PsdGroup star = this.findActor("noad/star" + starCount);
                this.playStarEffect(star);
            }
        }

        // Each layout holds two actors named afntgame. Index 1 receives the gold count and index 0
        // the diamond count.
        FntWidget gold = showAd? findActor("yesad/afntgame",1):findActor("noad/afntgame",1);
        gold.setText(this.gold);

        FntWidget diamond = showAd?findActor("yesad/afntgame",0): findActor("noad/afntgame",0);
        diamond.setText(this.diamond);

        if (!showVideo){
            if (showAd){
                if (GameUse.iscanPlayVideo())
                {
                    this.findActor("yesad/video").setVisible(true);
                }
                else
                {
                    this.findActor("yesad/video").setVisible(false);
                }
            }else {
                // On the non-ad layout, showing the video button also hides the banner.
                if (GameUse.iscanPlayVideo())
                {
                    this.findActor("noad/video").setVisible(true);
                    GameUse.hideBanner();
                }
                else
                {
                    this.findActor("noad/video").setVisible(false);
                }

            }

        }
    }

	private static List<Star> stars;

	/**
	 * Loads the star list once into a static field shared by every instance. If parsing throws,
	 * the trace is printed and stars stays null, so the next dialog tries the load again.
	 */
	private final void initStar(){
		if (stars == null){
			Json json = new Json(FileManage.file("jsons/stars.json").readString());
			
			try {
				stars = json.toList(Star.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    protected void onClose(PsdGroup group) {
        super.onClose(group);
        ShowSdk.closeButton();
    }

    /**
     * The video buttons of both layouts are bound to this handler.
     */
    @PsdAn({"yesad/video/button","noad/video/button"})
    private final void playVideoYes()
    {
                    playEffect("yes/video/texiao");

    }
	
	/**
	 * Both navigation handlers call ShowSdk.closeButton before switching pages.
	 */
	@PsdAn({"yesad/zhu","noad/zhu"})
	private final void onHome(){
        ShowSdk.closeButton();

        show(new MenuChapterPage());
	}

	@PsdAn({"yesad/chong","noad/chong"})
	private final void onRestart(){
        ShowSdk.closeButton();
		show(new GamePage(tmxPath));
	}
	
	/**
	 * Each child starts invisible at scale 0 around its center. Child i is revealed after 0.5 + i
	 * * 0.5 seconds, so three children appear at 0.5, 1.0 and 1.5 seconds.
	 */
	private final void playStarEffect(PsdGroup starGroup){
		starGroup.setVisible(true);
		
		Array<Actor> stars = starGroup.getChildren();
		for (int i = 0; i < stars.size;  i++){
			final Actor actor = stars.get(i);
			actor.setOrigin(Align.center);
			actor.setScale(0);
			actor.setColor(1, 1, 1, 0);
			
			actor.addAction(Actions.delay(0.5f + i * 0.5f, new Action() {
				@Override
				public boolean act(float delta) {
					playStarEffectActor(actor);
					return true;
				}
			}));
		}
	}
	
	/**
	 * Plays the hit sound once per star. The fade-in and the scale sequence run in parallel: the
	 * star overshoots to 1.2 over 0.55 seconds, then settles to 1 in 0.1 seconds.
	 */
	private final void playStarEffectActor(Actor actor){
		SoundUtil.playSound("sounds/starHit");
		actor.addAction(Actions.alpha(1, 0.55f));
		Action action = Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.55f, Interpolation.swingOut)
				, Actions.scaleTo(1, 1, 0.1f));
		actor.addAction(action);
	}

    @Override
    public void onPlayPopComplete() {
        ShowSdk.GameFailure(false);
    }
    /**
     * Hides the video button the first time only, marks showVideo, then requests a video.
     */
    private final void playEffect(String path) {

        if (!showVideo) {
            if (showAd) {
                this.findActor("yesad/video").setVisible(false);
            } else {
                this.findActor("noad/video").setVisible(false);

            }
        }
        showVideo = true;
        GameUse.playVideo(new GameUse.VideoListener() {
            @Override
            public void onreward() {
                UserData.diamond(1);
                FntWidget diamond = showAd ? findActor("yesad/afntgame", 0) : findActor("noad/afntgame", 0);
                diamond.setText(GameFailureDialog.this.diamond+1);
                GameUse.bonus(1,4);
            }
        });
    }
}
