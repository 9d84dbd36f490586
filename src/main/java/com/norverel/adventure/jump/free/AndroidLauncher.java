/*
 * Runs the libGDX game as a full-screen Android activity locked to landscape, and connects it to
 * the payment, analytics and push services. onCreate first stores the push extras in MyGdxGame's
 * static state. It then starts the game, sets up the SDKs and registers callbacks that add rewards
 * to UserData and refresh MenuChapterPage when it is open. Lifecycle events and activity results
 * are passed on to GameUse, SDKAgent and the GameSdkPlay instance. In a sandbox build, GT.DeBug is
 * set, and the menu or volume-up key opens a dialog of test actions on the current GamePage.
 */
package com.norverel.adventure.jump.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.UnityPlayerup;
import android.view.KeyEvent;
import android.view.View;

import com.android.Utils;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.gameone.one.SDKAgent;
import com.gameone.one.TaskActiveListener;
import com.lg0311.game.MyGdxGame;
import com.ms.nox.Nox;
import com.umeng.analytics.MobclickAgent;

import sdk.gamelg.AndroidOpenGame;
import sdk.gamelg.GameSdkPlay;
import sdk.gamelg.GameUse;
import sdk.gamelg.Pay;
import sdk.gplus.push.PushService;

import lorvinia.game.gt.GT;
import lorvinia.pages.GamePage;
import lorvinia.pages.MenuChapterPage;
import lorvinia.pages.listeners.OnGetDiamondListener;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.records.UserData;

public class AndroidLauncher extends AndroidApplication
{
	MyGdxGame myGdxGame;
	/**
	 * Created in onCreate; onDestroy and onActivityResult check it for null before passing calls
	 * to it.
	 */
	GameSdkPlay googlePay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.Start(this);
		// Runs before super.onCreate; onWindowFocusChanged applies immersive flags again later.
		hideNavigationBar();

		super.onCreate(savedInstanceState);

		Nox.init(this);
		startService(new Intent(this, PushService.class));

		//接收游戏Push跳转参数
		Intent intent = getIntent();
		// The diamond bonus is kept only when an extraTag extra is present: a launch with
		// extraDiamonds=50 and no extraTag resets it to 0.
		String extraTag = intent.getStringExtra("extraTag");
		MyGdxGame.setExtraDiamonds(intent.getIntExtra("extraDiamonds",0));
		if(extraTag == null){
			MyGdxGame.setExtraDiamonds(0);
		}
		// A Handler created here is bound to the thread that runs onCreate, so the diamond save
		// always runs on that thread, whichever thread calls onGetDiamond.
		final Handler handler = new Handler();
		MyGdxGame.setOnGetDiamondListener(new OnGetDiamondListener() {
			@Override
			public void onGetDiamond() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						PushService.saveDiamond(AndroidLauncher.this);
					}
				});
			}
		});
		myGdxGame = new MyGdxGame();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		initialize(myGdxGame, config);

		GameUse.onCreate(new AndroidOpenGame());
		googlePay = new GameSdkPlay(this);
		Pay.onCreate(googlePay,false);

		// Test tools are switched on only when the manifest metadata game_gdx equals sandbox.
		GT.DeBug = isGameBox();

		//接收PUSH
		if(intent.getIntExtra("extraFlag", 0)!=0){
			MyGdxGame.onEvent("push");
		}


		//广告墙批量入账
		GameUse.exeActiveTaskReward(new TaskActiveListener() {
			@Override
			public void onReward(Context context, int amount) {
				// Rewards of zero or less are ignored. Otherwise UserData is reloaded before the
				// gold is added, and the chapter menu is refreshed if it is open.
				if (amount > 0) {
					MobclickAgent.onEvent(context,"addoffer");
					UserData.loadWithoutDefaults();
					UserData.gold(amount);
					if(MenuChapterPage.instance!=null){
						MenuChapterPage.instance.onGoldChange();
					}
				}
			}
		});
		UnityPlayerup.c(this,25117);
	}

	/**
	 * Returns true only for the metadata value sandbox; if the package lookup fails, the error is
	 * logged and the result is false.
	 */
	public boolean isGameBox(){
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			String value = appInfo.metaData.getString("game_gdx");
			if(value.equals("sandbox")){
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Left empty, so the back key never closes the activity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		// The SDKs are paused before super.onPause and resumed after super.onResume, so they run
		// only while the activity is active.
		GameUse.onPause();
		SDKAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		GameUse.onResume();
		SDKAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		GameUse.onDestroy();
		SDKAgent.onDestroy(this);
		if(googlePay!=null) googlePay.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(googlePay!=null) googlePay.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only requests landscape when it is not already set; because of the override below, every
	 * call ends in landscape anyway.
	 */
	private void changeScreenOrientation()
	{
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The argument is ignored: every call, including calls from libraries, locks the activity
		// to landscape.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			changeScreenOrientation();
		}
		super.onWindowFocusChanged(hasFocus);
		// After every focus change, gained or lost, the immersive flags are applied again 700 ms
		// later.
		ImmersiveModeFromCache(this);
	}

	//新的状态栏方式：沉浸式
	@SuppressLint("NewApi")
	public void ImmersiveMode(View view)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			int flags = 0x1E06;//application fullscreen
			view.setSystemUiVisibility(flags);
		}
	}

	/*
	 * 延迟 700 毫秒后重新进入沉浸式模式
	 */
	public void ImmersiveModeFromCache(final Activity act)
	{
		// Below KitKat nothing is scheduled.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					ImmersiveMode(act.getWindow().getDecorView());
				}
			}, 700);
		}
	}

	@SuppressLint("NewApi")
	public void hideNavigationBar()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Sticky immersive mode is added on KitKat and newer; older versions fall back to
			// low-profile mode.
			int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION ;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}else
			{
				uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only HOME is passed to super. Menu, volume-up and all other keys return false and get no
		// default handling here.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (GT.DeBug) {
				String[] items = {"显示FPS", "立刻三星通过本关", "开启所有关卡", "一键增加2000金币", "一键增加2000钻石", "一键增加30条生命", "一键角色变大", "一键增加游戏时间 5 分钟"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped entry in items, so these branches must
						// stay in the same order as the array.
						if (which == 0) {
							//显示FPS：无操作
						} else if (which == 1) {
							//立刻三星通过本关
							if (GamePage.instance != null) GamePage.instance.testWin();
						} else if (which == 2) {
							//开启所有关卡
							UserData.testLevel();
						} else if (which == 3) {
							//一键增加2000金币
							UserData.gold(2000);
							if (MenuChapterPage.instance != null) {
								MenuChapterPage.instance.onGoldChange();
							}
						} else if (which == 4) {
							//一键增加2000钻石
							UserData.diamond(2000);
							if (MenuChapterPage.instance != null) {
								MenuChapterPage.instance.onDiamondChange();
							}
						} else if (which == 5) {
							//一键增加30条生命
							if (GamePage.instance != null) GamePage.instance.testRoleLife(30);
						} else if (which == 6) {
							//一键角色变大
							if (GamePage.instance != null) {
								// Builds a real map item by tile id and hands it to the role's
								// normal pickup method.
								ItemWidget item = createItem("57");
								GamePage.instance.getRole().pickUpItem(item);
							}
						} else if (which == 7) {
							//一键增加游戏时间 5 分钟
							if (GamePage.instance != null) {
								RoleWidget role = GamePage.instance.getRole();
								// Adds 300 to the current game time; that is five minutes only if
								// game time counts seconds, as the menu label suggests.
								role.setGameTime(role.getGameTime() + 300f);
							}
						}
					}
				});
				builder.show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME ) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 创建道具
	 */
	protected final ItemWidget createItem(String id) {
		// Looks up the tile and its attributes under the same id in the shared MapTiledConfig and
		// binds the item to the current MapData.
		MapTiledConfig config = MapTiledConfig.getInstance();
		TiledMapTile mapTile = config.getMapTile(id);
		TileAttrMap attr = config.getAttrMap(id);
		ItemWidget item = new ItemWidget(mapTile);
		item.initMapAttrs(attr,mapTile, MapData.getInstance());
		item.setActionAlways(true);
		return item;
	}
}
