/*
 * Tap-to-start title screen. Any click on the page opens the chapter menu, back exits the game, a
 * title image pulses, and a row made of the role and three monsters marches across the screen in a
 * loop. Creating the page clears MenuLoadingPage.isShow, which changes the layout of later loading
 * screens.
 */
package lorvinia.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.configs.GameConfig;
import lorvinia.pages.listeners.OnlineDiamondTimerListener;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.PsdAnimationTileSkin;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimationArray;
import lorvinia.utils.Superm3PsdAdapter;

@PsdAn("scenes/gamemenu.json")
public class MenuTapToStartPage extends Superm3PsdAdapter {
	@Override
	protected void onCreate(PsdGroup source) {
		MenuLoadingPage.isShow = false;
		getSource().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				show(new MenuChapterPage());
			}
		});
		playAction();
		initOnlineDiamond();
		initRoleLayer();
	}

	private final void initOnlineDiamond() {
		getSource().addAction(new OnlineDiamondTimer(new OnlineDiamondTimerListener() {
			@Override
			public boolean onTimer() {
				return false;
			}
		}));
	}

	private final void initRoleLayer() {
		Group roleGroup = new Group();
		roleGroup.setWidth(Gdx.graphics.getWidth());
		roleGroup.setX(0);
		// The group height of 215 is the baseline y for every tile; a monster's oy raises it above
		// that line.
		roleGroup.setHeight(215);
		getSource().addActor(roleGroup);
		// All characters start left of the group origin: the role leads at -100 and the monsters
		// trail at -300, -450 and -600, with the last one raised 40.
		addRole(roleGroup, -100);
		addMonster(roleGroup, "wn5", -300, 0);
		addMonster(roleGroup, "pc1", -450, 0);
		addMonster(roleGroup, "hf", -600, 40);

		// endless march across the screen: restarts from x = 0 once finished
		MoveToAction action = new MoveToAction() {
			@Override
			protected void begin() {
				actor.setX(0);
			}
			@Override
			protected void end() {
				restart();
			}
		};
		// The target is screen width plus 800, so the rearmost monster, 600 left of the group
		// origin, clears the right edge. On a 1280-wide screen the group moves from 0 to 2080 in
		// 12 seconds.
		action.setX(Gdx.graphics.getWidth() + 800);
		action.setDuration(12);
		roleGroup.addAction(action);
	}

	private final void addRole(Group roleGroup, float x) {
		PsdAnimationArray roleArray = MapUtil.translateArray("skins", "role");
		roleArray.setDuration(GameConfig.ROLE_FRAME).setPlayMode(Animation.PlayMode.LOOP);
		PsdAnimationTileSkin roleSkin = new PsdAnimationTileSkin(roleArray);
		roleSkin.setScale(GameConfig.ROLE_SKIN_SCALE);
		roleSkin.play("run");
		TileWidget roleTile = new TileWidget(roleSkin);
		roleTile.setPosition(x, roleGroup.getHeight());
		roleGroup.addActor(roleTile);
	}

	private final void addMonster(Group roleGroup, String path, float x, float oy) {
		SpineTileSkin skin = new SpineTileSkin("spines/" + path);
		skin.play("move");
		skin.setFlipX(true);
		TileWidget tile = new TileWidget(skin);
		tile.setPosition(x, roleGroup.getHeight() + oy);
		roleGroup.addActor(tile);
	}

	/**
	 * Fades image2 out over 1 s, back in over 1 s and holds for 0.5 s, repeating forever.
	 */
	private final void playAction() {
		Actor folderActor = findActor("image2");
		SequenceAction sequence = Actions.sequence();
		sequence.addAction(Actions.alpha(0, 1));
		sequence.addAction(Actions.alpha(1, 1));
		sequence.addAction(Actions.delay(0.5f));
		folderActor.addAction(Actions.forever(sequence));
	}

	@Override
	protected void onKeyBack() {
		GameUse.exit();
	}
}
