/*
 * Shows the level-victory dialog. The constructor stops two music tracks, marks the level finished
 * and keeps the run's results. doCreate then picks the ad or no-ad layout, rates the run in stars,
 * saves a better star record, credits gold and diamonds and animates the earned stars. The showAd
 * flag is read once from ShowSdk.isWinShow() in the constructor, and every later lookup uses it to
 * choose between the "yesad" and "noad" actor paths. initStar runs during doCreate and fills next,
 * which the navigation handlers read to decide between the next map and the chapter menu.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.files.FileHandle;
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

@PsdAn("scenes/gamevictory.json")
public class GameWinDialog extends Superm3DialogAdapter implements OnPlayPopListener {
	/**
	 * Cache of the stars.json level list, shared by every instance; it is loaded on the first
	 * initStar call and reused afterwards.
	 */
	private static List<Star> stars;
	FntWidget goldWidget;
	/**
	 * Name of the level that follows tmxPath in stars.json. It stays null when tmxPath is the last
	 * entry or is not listed.
	 */
	String next;
	boolean showAd = false;
	/**
	 * Becomes true once the video button is used, so the video group is hidden only once.
	 */
	private boolean showVideo = false;
	String tmxPath;
	int gold;
	int diamond;
	int maxGold;
	int time;
	protected boolean isBoss;
	int rateReward;

	public GameWinDialog(String tmxPath, int gold, int maxGold, int diamond,
			float time, boolean isBoss, int rateReward) {
		SoundUtil.stopMusic("sounds/boseyumove");
		showAd = ShowSdk.isWinShow();
		this.tmxPath = tmxPath;
		this.gold = gold;
		this.diamond = diamond;
		this.maxGold = maxGold;
		// The time is truncated rather than rounded, so 12.9 seconds is stored as 12.
		this.time = (int) time;
		this.isBoss = isBoss;
		this.rateReward = rateReward;
		setAutoClose(false);
		GameUse.finishLevel(tmxPath);
		SoundUtil.stopMusic("sounds/magnet");
		setBackground(new Color(0, 0, 0, 0.7f));
	}
	
	@Override
	public void onShow() {
		// The native ad is given the "ad" actor before that actor is removed, which is why
		// showNative comes first.
		if(showAd){
			Actor adActor = findActor("ad");
			GameUse.showNative(adActor);
			adActor.remove();
		}
	}

	@Override
	protected void doCreate(PsdGroup psdGroup) {
		SoundUtil.stopMusic("sounds/gameBG");
		SoundUtil.playSound("sounds/gamewin");
		// Only one layout stays on stage. Each button group gets its style and a pop-in animation
		// in the order home, restart, next, video.
		if(showAd){
			findActor("noad").remove();
			initButtonStyle("/yesad/ji");
			initButtonStyle("/yesad/chong");
			initButtonStyle("/yesad/zhu");
			initButtonStyle("/yesad/video/button");
			playPopAction("/yesad/zhu", "/yesad/chong", "/yesad/ji",
					"/yesad/video/button");
		}else{
			findActor("yesad").remove();
			findActor("ad").remove();
			initButtonStyle("/noad/ji");
			initButtonStyle("/noad/chong");
			initButtonStyle("/noad/zhu");
			initButtonStyle("/noad/video/button");
			playPopAction("/noad/zhu", "/noad/chong", "/noad/ji",
					"/noad/video/button");
		}
		
		initStar();
		int star;
		// Gold relative to the most gold available. A maxGold of 0 counts as a full score. Worked
		// example: 40 of 50 gives 0.8, so 3 stars; 30 of 60 gives 0.5, so 2 stars; anything lower
		// gives 1 star.
		float p = maxGold == 0 ? 1 : gold / (maxGold + .0f);
		if (p >= 0.8f) {
			star = 3;
		} else if (p >= 0.5f) {
			star = 2;
		} else {
			star = 1;
		}
		// The saved record only ever rises. When it does, a negative record for the next level is
		// raised to 0, the same step used for a new chapter's first level.
		if (star > UserData.getStar(tmxPath)) {
			UserData.setStar(tmxPath, star);
			if (next != null && UserData.getStar(next) < 0) {
				UserData.setStar(next, 0);
			}
		}
		if (star > 0) {
			if(showAd){
				hide("yesad/star1", "yesad/star2", "yesad/star3");
				playStarEffect(findActor("yesad/star" + star));
			}else{
				hide("noad/star1", "noad/star2", "noad/star3");
				playStarEffect(findActor("noad/star" + star));
			}
		}
		// Both counters share the name "afntgame" and are told apart by index: 1 is gold and 0 is
		// diamonds.
		goldWidget = showAd ? findActor("yesad/afntgame", 1) : findActor("noad/afntgame", 1);
		goldWidget.setText(gold);
		FntWidget diamondWidget = showAd ? findActor("yesad/afntgame",0):findActor("noad/afntgame", 0);
		// The label shows diamond + rateReward, while only diamond is credited below.
		diamondWidget.setText(diamond + rateReward);
		UserData.gold(gold);
		UserData.diamond(diamond);
		// The video button is shown only while the SDK reports that a video can play. In the no-ad
		// layout the banner is also hidden then.
		if (!showVideo) {
			if (showAd) {
				if (GameUse.iscanPlayVideo()) {
					findActor("yesad/video").setVisible(true);
				} else {
					findActor("yesad/video").setVisible(false);
				}
			} else {
				if (GameUse.iscanPlayVideo()) {
					findActor("noad/video").setVisible(true);
					GameUse.hideBanner();
				} else {
					findActor("noad/video").setVisible(false);
				}
			}
		}
	}

	/**
	 * Walks the list to find tmxPath and takes the name of the entry right after it. The last
	 * entry leaves next unchanged.
	 */
	private final void initStar() {
		if (stars == null) {
			Json json = new Json(FileManage.file("jsons/stars.json")
					.readString());
			try {
				stars = json.toList(Star.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < stars.size(); i++) {
			Star star = stars.get(i);
			if (star.name.equals(tmxPath)) {
				if (i + 1 < stars.size()) {
					next = stars.get(i + 1).name;
					break;
				}
			}
		}
	}

	@Override
	protected void onClose(PsdGroup group) {
		super.onClose(group);
		ShowSdk.closeButton();
	}

	@PsdAn({ "yesad/video/button", "noad/video/button" })
	private final void playVideoYes() {
		playEffect("yes/video/texiao");
	}

	/**
	 * Both SDK closing and navigation are wrapped so that an exception is printed instead of
	 * thrown. If the next map file exists, play goes straight to it. Otherwise the chapter menu
	 * opens.
	 */
	@PsdAn({ "yesad/ji", "noad/ji" })
	private final void onNext() {
		try {
			ShowSdk.closeButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			if (next != null) {
				FileHandle fileHandle = file("map/" + next + ".tmx");
				if (fileHandle.exists()) {
					show(new GamePage(next));
					return;
				}
			}
			int chapter = UserData.getCurrentChapter();
			// Worked example: at chapter 2 of 5, level "3_1" is raised to 0 if negative and the
			// menu opens on chapter 3. At the last chapter the menu stays on the current one.
			if (chapter + 1 <= MenuChapterPage.getMaxChapter()) {
				String levelID = (chapter + 1) + "_1";
				if (UserData.getStar(levelID) < 0) {
					UserData.setStar(levelID, 0);
				}
				MenuChapterPage.setChapter(chapter + 1);
				show(new MenuChapterPage());
			} else {
				MenuChapterPage.setChapter(chapter);
				show(new MenuChapterPage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@PsdAn({ "yesad/zhu", "noad/zhu" })
	private final void onHome() {
		ShowSdk.closeButton();
		unlockNextLevel();
		show(new MenuChapterPage());
	}

	@PsdAn({ "yesad/chong", "noad/chong" })
	private final void onRestart() {
		ShowSdk.closeButton();
		unlockNextLevel();
		show(new GamePage(tmxPath));
	}

	/**
	 * Applies the same chapter step as onNext without leaving the dialog. It returns early when
	 * the next level's map exists.
	 */
	private final void unlockNextLevel() {

		if (next != null) {
			FileHandle fileHandle = file("map/" + next + ".tmx");
			if (fileHandle.exists()) {

				return;
			}
		}
		int chapter = UserData.getCurrentChapter();
		if (chapter + 1 <= MenuChapterPage.getMaxChapter()) {
			String levelID = (chapter + 1) + "_1";
			if (UserData.getStar(levelID) < 0) {
				UserData.setStar(levelID, 0);
			}
			MenuChapterPage.setChapter(chapter + 1);
		}
	}

	/**
	 * Each star starts invisible at scale 0. Children are reversed and then staggered: the first
	 * appears after 0.5 s, the second after 1.0 s and the third after 1.5 s.
	 */
	private final void playStarEffect(final PsdGroup starGroup) {
		starGroup.setVisible(true);
		Array<Actor> stars = new Array<Actor>(starGroup.getChildren());
		stars.reverse();
		for (int i = 0; i < stars.size; i++) {
			Actor a = stars.get(i);
			a.setOrigin(Align.center);
			a.setScale(0);
			a.setColor(1, 1, 1, 0);
			a.addAction(Actions.delay(i * 0.5f + 0.5f, new Action() {
				@Override
				public boolean act(float delta) {
					// actor is the star this delayed action belongs to, because the delay passes
					// its actor on to the wrapped action.
					playStarEffectActor(actor);
					return true;
				}
			}));
		}
	}

	private final void playStarEffectActor(Actor actor) {
		SoundUtil.playSound("sounds/starHit");
		// The fade and the scale sequence run side by side. The star overshoots to 1.2 with a
		// swing over 0.55 s, then settles to 1 in 0.1 s.
		actor.addAction(Actions.alpha(1, 0.55f));
		Action action = Actions.sequence(
				Actions.scaleTo(1.2f, 1.2f, 0.55f, Interpolation.swingOut),
				Actions.scaleTo(1, 1, 0.1f));
		actor.addAction(action);
	}

	private final void playEffect(String path) {
		if (!showVideo) {
			if(showAd){
				findActor("yesad/video").setVisible(false);
			}else{
				findActor("noad/video").setVisible(false);
			}
		}
		showVideo = true;
		GameUse.playVideo(new GameUse.VideoListener() {

			@Override
			public void onreward() {
				// Each reward credits one diamond and shows diamond + rateReward + 1 in the label.
				UserData.diamond(1);
				FntWidget diamondWidget = showAd ? findActor(
						"yesad/afntgame", 0) : findActor("noad/afntgame",
						0);
				diamondWidget.setText(diamond + rateReward + 1);
				GameUse.bonus(1, 3);
			}
		});
	}

	@Override
	public void onPlayPopComplete() {
		ShowSdk.GameWin(false);
		if(GameUse.rateFale){
			GameUse.rateFale = false;
		}
	}
}
