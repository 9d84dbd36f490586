/*
 * Loading screen that picks an ad or no-ad layout and drives a progress bar from the asset manager
 * each frame. It also queues user data and the PSD resources of the next pages. Half a second
 * after loading finishes it hides the native ad and shows the tap-to-start page. Because shownOnce
 * is static, the very first load never uses the ad layout, and isShow, cleared by
 * MenuTapToStartPage, hides image1 on later loads.
 */
package lorvinia.pages;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.loaders.FileManage;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;

import sdk.gamelg.GameUse;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.pages.dialogs.MenuMapVideoDialog;
import lorvinia.pages.dialogs.MenuSettingDialog;
import lorvinia.pages.listeners.OnlineDiamondTimerListener;
import lorvinia.records.UserData;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.Superm3PsdAdapter;

@PsdAn("scenes/gameloading.json")
public class MenuLoadingPage extends Superm3PsdAdapter {
	public static boolean isShow = true;
	public static boolean shownOnce = false;
	public String barPath = "";
	public boolean showAd;

	@Override
	protected void onCreate(PsdGroup source) {
		initOnlineDiamond();
		// The ad layout needs a loaded native ad and not being the first load of the process.
		showAd = GameUse.isNativeLoaded();
		if (!shownOnce) {
			showAd = false;
			shownOnce = true;
		}
		if (showAd) {
			findActor("noad").remove();
			if(!isShow){
				findActor("yesad/image1").setVisible(false);
			}
			barPath = "/yesad/image4";
		} else {
			if(!isShow){
				findActor("noad/image1").setVisible(false);
			}
			findActor("yesad").remove();
			findActor("ad").remove();
			barPath = "/noad/image4";
		}
		playMusic();
		loading();
	}

	private final void initOnlineDiamond() {
		getSource().addAction(new OnlineDiamondTimer(new OnlineDiamondTimerListener() {
			@Override
			public boolean onTimer() {
				return false;
			}
		}));
	}

	@Override
	protected void onAddToScreen() {
		// The native ad is placed from the "ad" placeholder actor, which is removed afterwards.
		if (showAd) {
			Actor adActor = findActor("ad");
			GameUse.showNative(adActor);
			adActor.remove();
		}
	}

	/**
	 * Bar width follows progress, so 40% of a 500-wide bar is 200. When update() reports
	 * completion the bar is set full and the action ends. onLoadingResource runs right after the
	 * action is added, so the work is queued before the first act.
	 */
	protected void loading() {
		final PsdImage loading = findActor(barPath);
		final float width = loading.getWidth();
		getSource().addAction(new Action() {
			@Override
			public boolean act(float delta) {
				loading.setWidth(width * FileManage.getAssetManager().getProgress());
				if (FileManage.getAssetManager().update()) {
					loading.setWidth(width);
					getSource().addAction(Actions.delay(0.5f, new Action() {
						@Override
						public boolean act(float t) {
							onLoadingResourceComplete();
							return true;
						}
					}));
					return true;
				}
				return false;
			}
		});
		onLoadingResource();
	}

	protected void playMusic() {
		SoundUtil.playMusic("sounds/menuBG");
	}

	protected void onLoadingResource() {
		load(new Runnable() {
			@Override
			public void run() {
				UserData.load();
			}
		});
		loadPsdResource(MenuTapToStartPage.class);
		loadPsdResource(MenuSettingDialog.class);
		loadPsdResource(MenuMapVideoDialog.class);
	}

	protected void onLoadingResourceComplete() {
		GameUse.hideNativeAd();
		show(new MenuTapToStartPage());
	}
}
