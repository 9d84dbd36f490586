/*
 * Gold shop dialog. It offers a daily free-gold video ladder and five packs that trade diamonds
 * for gold. GameData is loaded and day-updated before the free button is wired. Each zu1..zu5
 * button is bound to the ShopConfig.getDiamondToGold entry at the same index. When the player
 * cannot afford a pack, the dialog asks menuListener to open the diamond shop instead.
 */
package lorvinia.pages.dialogs;

import android.util.Log;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.configs.ShopConfig;
import lorvinia.pages.listeners.OnMenuListener;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.records.GameData;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamegoldshop.json")
public class MenuByGoldDialog  extends Superm3DialogAdapter{
	OnUserDataChangeListener onUserDataChangeListener;
	OnMenuListener menuListener;
	
	public MenuByGoldDialog(OnUserDataChangeListener onUserDataChangeListener,OnMenuListener menuListener){
		this.onUserDataChangeListener = onUserDataChangeListener;
		this.menuListener = menuListener;
	}
	@Override
	protected void doCreate(PsdGroup psdGroup) {
		setCloseButton("guanbi");
		initButtonStyle("guanbi/image27");
		GameData.load();
		GameData.updateNewDay();
		initFreeGold();
		updateFreeGold();
		String[]folders={"zu1","zu2","zu3","zu4","zu5"};
		for(int i=0;i<folders.length;i++){
			final String folder= folders[i];
			final ShopConfig.DiamondToGold diamondToGold= (ShopConfig.DiamondToGold) ShopConfig.getDiamondToGold().get(i);
			Actor button= findActor(folder+"/button");

		initButtonStyle(folder+"/button");
		final int ID = i;
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			doByGold(ID,diamondToGold);
			}
		});
		}
	}
	
	private final void initFreeGold()
	{
		findActor("xzutu/xbutton/xinge12").setTouchable(Touchable.disabled);
		Actor button= findActor("xzutu/xbutton/xinge14");
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUse.playVideo(new GameUse.VideoListener() {
					// Ensures one video pays out at most once, even if onreward fires again.
					boolean rewarded;
					@Override
					public void onreward() {
						if (!rewarded) {
							rewarded = true;
							// Today's count picks the prize: 0 gives 100 gold, 1 gives 200 and 2
							// gives 500. The count then rises and the markers and button are
							// refreshed.
							if(GameData.getGoldCount() == 0){
								UserData.gold(100);
							}else if(GameData.getGoldCount() == 1){
								UserData.gold(200);
							}else if(GameData.getGoldCount() == 2){
								UserData.gold(500);
							}
							onUserDataChangeListener.onGoldChange();
							GameData.addGoldCount();
							updateFreeGold();
							Log.w("MenuByGoldDialog", "goldCount = " + GameData.getGoldCount());
						}
					}
				});
			}
		});
	}
	
	private final void updateFreeGold(){
		findActor("xzutu/xxuan1").setVisible(false);
		findActor("xzutu/xxuan2").setVisible(false);
		findActor("xzutu/xxuan3").setVisible(false);
		if(GameData.getGoldCount() == 0){
			findActor("xzutu/xxuan1").setVisible(true);
		}else if(GameData.getGoldCount() == 1){
			findActor("xzutu/xxuan2").setVisible(true);
		}else if(GameData.getGoldCount() == 2){
			findActor("xzutu/xxuan3").setVisible(true);
		}else{
			findActor("xzutu/xxuan1").setVisible(true);
		}
		Actor button= findActor("xzutu/xbutton/xinge14");
		// The free button is hidden after the third claim of the day, or when no video is
		// available.
		button.setVisible(GameData.getGoldCount() >= 3 || !GameUse.iscanPlayVideo()?false:true);
		
	}

	protected void doByGold(int id,final ShopConfig.DiamondToGold diamondToGold) {
		// A balance equal to the price is enough. Worked example: 30 diamonds and a 20-diamond
		// pack leave 10, and the pack's gold is added; both listeners are then told.
		if(UserData.getDiamond()>=diamondToGold.diamond)
		{
			GameUse.buyPay(id,diamondToGold.gold);
			UserData.diamond(-diamondToGold.diamond);
			UserData.gold(diamondToGold.gold);
			onUserDataChangeListener.onDiamondChange();
			onUserDataChangeListener.onGoldChange();
		}else{
			menuListener.onOpenByDiamondDialog();
		}

	}

}
