/*
 * Builds the chapter-selection menu. On creation it swaps the background music, wires the buttons,
 * fills the gold and diamond counters, lays the chapter widgets into a horizontal ViewPager and
 * sets up the online-reward chest. Static fields carry state across instances: instance points at
 * the latest page, chapter holds a one-shot page request set through setChapter, and maxChapter is
 * counted only on the first build. Currency changes go through UserData, after which onGoldChange
 * or onDiamondChange redraws the labels. The online reward is polled by an OnlineDiamondTimer
 * whose listener returns onUpdateOnlineReward's result, and chapter taps arrive through
 * onChapterSelected, which starts a level or opens a dialog.
 */
package lorvinia.pages;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gameone.one.TaskActiveListener;
import com.lg0311.game.MyGdxGame;
import com.umeng.analytics.MobclickAgent;

import psd.lg0311.actions.TimerAction;
import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.SpineWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.configs.Config;
import lorvinia.configs.GameConfig;
import lorvinia.game.gt.GT;
import lorvinia.utils.SoundUtil;
import lorvinia.pages.dialogs.GameDiamondsDialog;
import lorvinia.pages.dialogs.GameOnlineDialog;
import lorvinia.pages.dialogs.GamePromptDialog;
import lorvinia.pages.dialogs.MenuByDiamondDialog;
import lorvinia.pages.dialogs.MenuByGoldDialog;
import lorvinia.pages.dialogs.MenuItemListDialog;
import lorvinia.pages.dialogs.MenuSettingDialog;
import lorvinia.pages.listeners.OnChapterListener;
import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.pages.listeners.OnViewPagerListener;
import lorvinia.pages.listeners.OnlineDiamondTimerListener;
import lorvinia.pages.widgets.ChapterWidget;
import lorvinia.records.GameData;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import lorvinia.records.VideoPlay;
import lorvinia.utils.Superm3PsdAdapter;
import lorvinia.utils.ViewPager;

@PsdAn("scenes/gamechapter.json")
public class MenuChapterPage extends Superm3PsdAdapter implements OnUserDataChangeListener, OnMenuListener,
		OnChapterListener {
	/**
	 * Latest created page; the offer reward callback refreshes the gold label through it.
	 */
	public static MenuChapterPage instance;
	/**
	 * One-shot page request: -1 means open at the user's current chapter, and any other value
	 * opens that chapter once before initLevels resets it to -1.
	 */
	private static int chapter = -1;
	private ViewPager chapterScrollPane;
	private static boolean initMaxChapter;
	/**
	 * Resting y of the onlinedialog popup, recorded when it is first hidden so the float-up
	 * animation can restart from the same place.
	 */
	private float onlinedialogY;
	/**
	 * Incremented in initLevels only while initMaxChapter is false, so rebuilding the page does
	 * not count the chapters again.
	 */
	private static int maxChapter;

	@Override
	protected void onCreate(PsdGroup source) {
		// Set before the setup steps so the static reference is current before any callbacks are
		// registered.
		instance = this;
		SoundUtil.stopMusic("sounds/boseyumove");
		SoundUtil.stopMusic("sounds/gameBG");
		SoundUtil.playMusic("sounds/menuBG");
		// Buttons and counters are set up before initLevels, which slips the background and pager
		// underneath the PSD layers at indices 0 and 1.
		initButtons();
		initNumbers();
		initLevels();
		initActions();
		initOnlineDiamond();
		// Re-evaluates the video button from a timer action, since offer availability can change
		// after the page has opened.
		source.addAction(new TimerAction(10) {
			@Override
			protected boolean onTimer() {
				checkVedio();
				return false;
			}
		});
		// Pending extra diamonds are claimed here and again whenever the page is shown.
		checkDiamonds();
	}

	@Override
	protected void onShow() {
		super.onShow();
		checkDiamonds();
	}

	/**
	 * Credits pending extra diamonds once. It shows the dialog with the amount, adds that amount
	 * to UserData and refreshes the label, and only then clears the pending value so a later
	 * onShow does not grant it twice.
	 */
	private final void checkDiamonds() {
		if (MyGdxGame.getExtraDiamonds() > 0) {
			showDialog(new GameDiamondsDialog(MyGdxGame.getExtraDiamonds(), false));
			UserData.diamond(MyGdxGame.getExtraDiamonds());
			onDiamondChange();
			MyGdxGame.clearExtraDiamonds();
			MyGdxGame.onGetDiamond();
		}
	}

	/**
	 * Replaces the placeholder actor with a chest spine animation, then runs onUpdateOnlineReward
	 * once so the countdown timer starts if a reward remains.
	 */
	private final void initOnlineDiamond() {
		Actor source = findActor("leftup2/online/ad");
		SpineWidget diamond = new SpineWidget("spines/baoxiang.json", "spines/baoxiang.atlas");
		replace(source, diamond);
		diamond.moveBy(-10, 0);
		diamond.play("daiji");

		Actor onlineDialog = findActor("onlinedialog");
		onlineDialog.setVisible(false);
		// Read after hiding the popup; visibility does not affect its position.
		onlinedialogY = onlineDialog.getY();

		onUpdateOnlineReward();
		diamond.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				OnlineDiamond.Reward reward = OnlineDiamond.getReward();
				// A claim needs both a pending reward and a finished countdown; taps before that
				// do nothing.
				if (reward != null && OnlineDiamond.isTimeUp()) {
					GameData.load();
					// The first three claims counted in GameData are free. From the fourth on a
					// video is also played, and the diamonds below are credited without waiting
					// for the video callback.
					if (GameData.getDiamondClick() < 3) {
						GameData.diamondClick(1);
					} else {
						GameUse.playVideo(new GameUse.VideoListener() {
							@Override
							public void onreward() {
							}
						});
					}
					// The claim is saved before crediting, and onUpdateOnlineReward then moves on
					// to the next reward or ends the chest.
					OnlineDiamond.saveReceiveReward();
					UserData.diamond(reward.diamond);
					onDiamondChange();
					onUpdateOnlineReward();
					showDialog(new GameOnlineDialog(reward));
				}
			}
		});
	}

	private final void initActions() {
		Actor video = findActor("/rightup/video");
		// The centred origin makes the repeating shake-then-2-second-pause pivot about the
		// button's middle.
		video.setOrigin(Align.center);
		video.addAction(Actions.forever(Actions.sequence(GT.shake(15, 0.05f), Actions.delay(2))));
		checkVedio();
	}

	private final void checkVedio() {
		// The video button shows only when VideoPlay allows another play and an offer is
		// available.
		if (VideoPlay.canPlay() && GameUse.ishasOffer()) {
			findActor("/rightup/video").setVisible(true);
		} else {
			findActor("/rightup/video").setVisible(false);
		}
	}

	private final void initNumbers() {
		onGoldChange();
		onDiamondChange();
	}

	private final void initButtons() {
		initButtonStyle("/leftup/gold/button/image77");
		initButtonStyle("/leftup/diam/button/image77");
		initButtonStyle("/rightup/video/image142");
		initButtonStyle("/rightup/ettings/image26");
		initButtonStyle("/rightup/shop/image23");

		initGroupButton("/mapleft/image78", "/mapleft/image79");
		initGroupButton("/mapright/image80", "/mapright/image81");
	}

	/**
	 * Chapter numbers come from the configured paths with "chapter" stripped, so "chapter3" gives
	 * 3.
	 */
	private final void initLevels() {
		try {
			// A missing background texture is logged and skipped, and the pager is still built.
			Texture texture = get("image156.png", Texture.class);
			Image image = new Image(texture);
			getSource().addActorAt(0, image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Array<ChapterWidget> chapters = new Array<ChapterWidget>();
		HorizontalGroup hg = new HorizontalGroup();
		for (String chapterPath : GameConfig.CHAPTER) {
			ChapterWidget chapterWidget = new ChapterWidget("scenes/" + chapterPath + ".json",
					Integer.parseInt(chapterPath.replace("chapter", "")), this);
			hg.addActor(reflect(chapterWidget));
			chapters.add(chapterWidget);
			if (!initMaxChapter)
				maxChapter++;
		}
		initMaxChapter = true;
		hg.pack();
		chapterScrollPane = new ViewPager(hg, new OnViewPagerListener() {
			@Override
			public void onPagging(int index) {
				// The first page hides the left arrow and the last hides the right one, each showing
				// the other. With a single chapter, only the left arrow is hidden.
				if (index == 0) {
					hide("/mapleft");
					display("/mapright");
				} else if (index == GameConfig.CHAPTER.length - 1) {
					hide("/mapright");
					display("/mapleft");
				} else {
					display("/mapleft", "/mapright");
				}
			}
		});
		chapterScrollPane.setSize(getSource().getWidth(), getSource().getHeight());
		chapterScrollPane.setPosition(getSource().getWidth() / 2, getSource().getHeight() / 2, Align.center);
		// The pager itself takes no touches, but its chapter widgets still receive them.
		chapterScrollPane.setTouchable(Touchable.childrenOnly);
		// Page indices are zero-based, so a pending chapter 3 opens page 2. The request is then
		// cleared, and later visits fall back to UserData's current chapter.
		int page = -1;
		if (chapter == -1) {
			page = UserData.getCurrentChapter() - 1;
		} else {
			page = chapter - 1;
			chapter = -1;
		}
		// setPagging receives the raw index, and a negative value is clamped to 0 only for the
		// cloud effect. An index past the last chapter makes chapters.get throw, so the page is
		// logged and the pager falls back to page 0.
		try {
			chapterScrollPane.setPagging(page);
			if (page < 0) {
				page = 0;
			}
			chapters.get(page).playCloudEffect();
			getSource().addActorAt(1, chapterScrollPane);
		} catch (Exception e) {
			e.printStackTrace();
			chapterScrollPane.setPagging(0);
			getSource().addActorAt(1, chapterScrollPane);
		}
	}

	@Override
	protected void onKeyBack() {
		// Back closes a dialog while any is open; with none open it returns to the tap-to-start
		// page.
		if (getDialogs().size > 0) {
			hideDialog();
		} else {
			show(new MenuTapToStartPage());
		}
	}

	@Override
	public void onViewportChange(Viewport viewport) {
		// Half of the extra world width. For example, a world of 1280 and a page of 1080 gives
		// 100, so the left groups move 100 left and the right groups 100 right, pinning both to
		// the screen edges.
		float offsetX = (viewport.getWorldWidth() - getSource().getWidth()) / 2;
		findActor("/leftup").moveBy(-offsetX, 0);
		findActor("/leftup2").moveBy(-offsetX, 0);
		findActor("/leftdown").moveBy(-offsetX, 0);
		findActor("/mapleft").moveBy(-offsetX, 0);
		findActor("/rightup").moveBy(offsetX, 0);
		findActor("/mapright").moveBy(offsetX, 0);
	}

	@PsdAn("/leftup/gold/button")
	protected final void onClickByGold() {
		showDialog(new MenuByGoldDialog(this, this));
	}

	@PsdAn("/leftup/diam/button")
	protected final void onClickByDiamond() {
		showDialog(new MenuByDiamondDialog(this));
	}

	@Override
	public void onOpenByDiamondDialog() {
		onClickByDiamond();
	}

	@PsdAn("/rightup/video")
	protected final void onClickVideo() {
		// Offer rewards count only when amount is positive. The dialog is wrapped in an Action
		// that returns true after its first run, so it opens on this page's next act rather than
		// inside the callback.
		GameUse.showOffer(new TaskActiveListener() {
			@Override
			public void onReward(Context context, final int amount) {
				if (amount > 0) {
					addAction(new Action() {
						@Override
						public boolean act(float delta) {
							showGolde(amount);
							return true;
						}
					});
					MobclickAgent.onEvent(context, "addoffer");
					UserData.gold(amount);
					// Goes through instance, which can be a newer page than the one that started
					// the offer.
					if (instance != null) {
						instance.onGoldChange();
					}
				}
			}
		});
	}

	public void showGolde(int amount) {
		showDialog(new GameDiamondsDialog(amount, true));
	}

	@Override
	public void onPlayVideo() {
		// Records one play, then re-evaluates whether the video button stays visible.
		VideoPlay.playOnce();
		checkVedio();
	}

	@PsdAn("/rightup/ettings/image26")
	protected final void onClickSetting() {
		showDialog(new MenuSettingDialog());
	}

	@PsdAn("/rightup/shop/image23")
	protected final void onClickShopping() {
		showDialog(new MenuItemListDialog(null, false, this));
	}

	@PsdAn({ "/mapleft", "/mapright" })
	public void onMoveToChapter(Actor actor) {
		// The tapped arrow's name sets the direction: mapleft moves back one page and mapright
		// forward one.
		if (actor.getName().equals("mapleft")) {
			chapterScrollPane.offsetPagging(-1);
		} else if (actor.getName().equals("mapright")) {
			chapterScrollPane.offsetPagging(+1);
		}
	}

	@Override
	public void onChapterSelected(int chapter, int level, boolean isBoss) {
		// Levels map to map/<chapter>_<level>.tmx. Chapter 1 levels 1 to 4 load straight away,
		// while level 5 or any level of chapter 2 first opens the item dialog; a missing map file
		// shows the prompt dialog instead.
		FileHandle fileHandle = file("map/" + chapter + "_" + level + ".tmx");
		if (fileHandle.exists()) {
			String levelId = chapter + "_" + level;
			if (chapter == 1 && level <= 4) {
				show(new GameLoadingPage(levelId, isBoss));
			} else {
				showDialog(new MenuItemListDialog(levelId, isBoss, this));
			}
		} else {
			showDialog(new GamePromptDialog());
		}
	}

	@Override
	public void onGoldChange() {
		FntWidget fnt = findActor("leftup/gold/afntgame");
		fnt.setText(UserData.getGold());
	}

	@Override
	public void onDiamondChange() {
		FntWidget fnt = findActor("leftup/diam/afntgame");
		fnt.setText(UserData.getDiamond());
	}

	@Override
	public void onClickNullLevel() {

	}

	@Override
	public boolean onUpgradeItem(Config.Item item, int level) {
		// Costs are indexed by level, and both currencies must cover them. On a shortfall gold is
		// checked first, so with cost 100 gold and 5 diamonds against 80 and 2 only the gold
		// dialog opens. Returning false tells the caller nothing was spent.
		int gold = item.gold[level];
		int diamond = item.diamond[level];
		if (UserData.getGold() >= gold && UserData.getDiamond() >= diamond) {
			UserData.gold(-gold);
			UserData.diamond(-diamond);
			UserData.upgradeLevel(item);
			onGoldChange();
			onDiamondChange();
			GameUse.update(item, gold, diamond);
			return true;
		} else {
			if (UserData.getGold() < gold) {
				onClickByGold();
			} else if (UserData.getDiamond() < diamond) {
				onClickByDiamond();
			}
			return false;
		}
	}

	@Override
	public void onOpenItemInfoDialog(Config.Item item) {
	}

	@Override
	public void onOpenItemDialog(String levelId) {

	}

	/**
	 * Returns true when polling can stop: no reward is left (the chest plays "jieshu" and the
	 * timer is removed) or the current countdown is over (the chest plays "dianji"). While
	 * counting down it shows the time string and returns false.
	 */
	public boolean onUpdateOnlineReward() {
		OnlineDiamond.updateStatus();
		OnlineDiamond.Reward reward = OnlineDiamond.getReward();
		FntWidget fnt = findActor("leftup2/online/afntgame");
		SpineWidget spine = findActor("leftup2/online/ad");
		if (reward == null) {
			fnt.setVisible(false);
			findActor("leftup2/online/image209").setVisible(false);
			spine.play("jieshu");
			removeAction(OnlineDiamondTimer.class);
			return true;
		} else {
			fnt.setVisible(true);
			findActor("leftup2/online/image209").setVisible(true);
			fnt.setText(OnlineDiamond.getTimeString());
			// Guards against stacking a second timer when this method runs repeatedly, including
			// from the timer itself.
			if (getAction(getSource(), OnlineDiamondTimer.class) == null) {
				addAction(new OnlineDiamondTimer(new OnlineDiamondTimerListener() {
					@Override
					public boolean onTimer() {
						return onUpdateOnlineReward();
					}
				}));
			}
			// A chest left on "dianji" from an earlier claim returns to "daiji" and switches back
			// only if the time is already up.
			if (spine.getPlayKey().equals("dianji")) {
				spine.play("daiji");
			}
			if (OnlineDiamond.isTimeUp()) {
				if (!"GET".equals(fnt.getText())) {
				}
				if (!spine.getPlayKey().equals("dianji")) {
					spine.play("dianji");
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Restarts the popup on each call by clearing its pending actions and resetting y, colour and
	 * visibility. Over 0.9 s it then rises 75 units while fading out, and it is hidden when the
	 * delay ends.
	 */
	private final void playOnlineDiamondText(String text) {
		FntWidget fnt = findActor("onlinedialog/afntgame");
		fnt.setText(text);
		final Actor folderActor = findActor("onlinedialog");
		folderActor.clearActions();
		folderActor.setY(onlinedialogY);
		folderActor.setColor(1, 1, 1, 1);
		folderActor.setVisible(true);
		folderActor.addAction(Actions.moveBy(0, 75, 0.9f, Interpolation.sine));
		folderActor.addAction(Actions.alpha(0, 0.9f));
		folderActor.addAction(Actions.delay(0.9f, new Action() {
			@Override
			public boolean act(float delta) {
				folderActor.setVisible(false);
				return false;
			}
		}));
	}

	/**
	 * Takes a 1-based chapter number that the next initLevels consumes.
	 */
	public static void setChapter(int chapter) {
		MenuChapterPage.chapter = chapter;
	}

	/**
	 * Stays 0 until a MenuChapterPage has been built once.
	 */
	public static int getMaxChapter() {
		return maxChapter;
	}
}
