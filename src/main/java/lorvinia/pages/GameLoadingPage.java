/*
 * Loading page shown before a level. It swaps menu music for game music and requests the layouts
 * for the game page and its dialogs, plus every game sound. It then animates a bar while the
 * libGDX asset manager loads. Afterwards it opens a GamePage for the stored map path and boss
 * flag.
 */
package lorvinia.pages;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

import psd.loaders.FileManage;
import psd.reflect.PsdAn;
import psd.reflect.PsdImage;

import sdk.gamelg.GameUse;

import lorvinia.pages.dialogs.GameFailureDialog;
import lorvinia.pages.dialogs.GameGuideDialog;
import lorvinia.pages.dialogs.GamePauseDialog;
import lorvinia.pages.dialogs.GameRate;
import lorvinia.pages.dialogs.GameResurrectionDialog;
import lorvinia.pages.dialogs.GameWinDialog;
import lorvinia.utils.SoundUtil;

@PsdAn("scenes/gameloading.json")
public class GameLoadingPage extends MenuLoadingPage{
	
	String tmxPath;
	boolean isBoss;
	
	public GameLoadingPage(String tmxPath, boolean isBoss) {
		this.tmxPath = tmxPath;
		this.isBoss = isBoss;
	}

	@Override
	protected void playMusic() {
		SoundUtil.stopMusic("sounds/menuBG");
		SoundUtil.playMusic("sounds/gameBG");
	}
	
	@Override
	protected void loading() {
		final PsdImage loading = findActor(barPath);
		final float width = loading .getWidth();
		// Runs every frame, calling AssetManager.update(), which returns true once every queued
		// asset is loaded. This action finishes only after at least 5 s have passed.
		getSource().addAction(new Action() {
			boolean delay;
			float time;
			@Override
			public boolean act(float delta) {
				time += delta;
				float p = FileManage.getAssetManager().getProgress();
				
				loading.setWidth(width * p);
				
				boolean update = FileManage.getAssetManager().update();
				// If loading finishes within the first 0.5 s, the bar switches to a time-based
				// fill of time/5, so it is half full at 2.5 s instead of jumping to full.
				if (update && time <= 0.5f) {
					delay = true;
					loading.setWidth(width * (time/5f));
				}
				else if (update && time >= 5f) {
					// Finished assets and 5 s elapsed are both required. The page then switches
					// 0.5 s later, so the shortest wait is 5.5 s.
					loading.setWidth(width);
				
					getSource().addAction(Actions.delay(0.5f, new Action() {
						@Override
						public boolean act(float delta) {
							onLoadingResourceComplete();
							return true;
						}
					}));
					return true;
				}else {
					if (delay) {
						loading.setWidth(width * (time/5f));
					}
				}
				
				return false;
			}

		});
		onLoadingResource();
	}
	
	@Override
	protected void onLoadingResource() {
		loadPsdResource(GamePage.class);
		loadPsdResource(GamePauseDialog.class);
		loadPsdResource(GameGuideDialog.class);

		//角色复活对话框
		loadPsdResource(GameResurrectionDialog.class);
		//角色失败对话框
		loadPsdResource(GameFailureDialog.class);
		//角色赢对话框
		loadPsdResource(GameWinDialog.class); 
		
		loadPsdResource(GameRate.class); 
		
		
		load(new Runnable() {
			@Override
			public void run() {
				try {
					// Reflects over every public field of SoundUtil.GameSounds, reading each
					// statically as a String path. Any exception, such as a non-String field, is
					// only printed.
					Field[] fields = SoundUtil.GameSounds.class.getFields();
					Array<String> array = new Array<String>(fields.length);
					for (Field field : fields) {
						field.setAccessible(true);
						Object object = field.get(null);
						array.add((String) object);
					}
					SoundUtil.initSound(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onLoadingResourceComplete() {
		//隐藏原生广告
		GameUse.hideNativeAd();
		
		show(new GamePage(tmxPath).setBoss(isBoss));
	}
}
