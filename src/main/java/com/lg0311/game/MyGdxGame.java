/*
 * Game entry point on top of the Psd application adapter. onCreate configures the viewport and
 * sound and initializes the online diamond records. It then shows the menu loading page; the
 * direct GamePage path sits behind a local flag that is false. It also keeps static state shared
 * across the game: a count of extra diamonds and a single listener notified when diamonds are
 * gained.
 */
package com.lg0311.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import psd.lg0311.ExtendStage;
import psd.lg0311.PsdApplicationAdapter;
import psd.reflect.PsdStage;

import sdk.gamelg.GameUse;

import lorvinia.pages.GamePage;
import lorvinia.pages.MenuLoadingPage;
import lorvinia.pages.listeners.OnGetDiamondListener;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import lorvinia.utils.SoundUtil;

public class MyGdxGame extends PsdApplicationAdapter {
	private static int extraDiamonds ;
	private static OnGetDiamondListener onGetDiamondListener;

	@Override
	protected void onCreate(Class<? extends PsdStage> stageClass) {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			// A decrypt code is set only on Android, before any page is created.
			setDecryptCode("encipher code");
		}
		try {
			ExtendStage.setExtendViewport(720, 720, 1536, 720);
			SoundUtil.init();
			OnlineDiamond.init();

			// With test fixed to false, the else branch always runs and MenuLoadingPage becomes
			// the first page.
			boolean test = false;
			if (test) {

				showFPS("fonts/fnt2.fnt", 10, 20);

				UserData.load();


				set(new GamePage());

			} else
				set(new MenuLoadingPage());
		} catch (Exception e) {
			// Any setup failure aborts startup with an IllegalStateException that wraps the cause.
			throw new IllegalStateException("cannot start the game", e);
		}

	}


	/**
	 * 事件统计
	 */
	public static void onEvent(String eventId) {
		GameUse.onEvent(eventId);
	}

	public static void setExtraDiamonds(int extraDiamonds) {
		MyGdxGame.extraDiamonds = extraDiamonds;
	}
	public static int getExtraDiamonds() { return extraDiamonds; }
	public static final void clearExtraDiamonds(){
		/*
		 * 清空额外的钻石
		 * */
		MyGdxGame.extraDiamonds = 0;
	}
	/**
	 * 通知获得钻石的监听器
	 */
	public static final void onGetDiamond() {
		// Only one listener is held; setting a new one replaces the old, and with none set the
		// call does nothing.
		if (onGetDiamondListener != null) {
			onGetDiamondListener.onGetDiamond();
		}
	}
	public static void setOnGetDiamondListener(OnGetDiamondListener onGetDiamondListener) {
		MyGdxGame.onGetDiamondListener = onGetDiamondListener;
	}
}
