/*
 * Diamond shop dialog. It offers one daily free-diamond video ladder and five paid packs. Before
 * the free button is wired, doCreate loads GameData and applies the new-day update, so the daily
 * count is current. Each pack button is bound to the ShopConfig.getDollarToDiamond entry at the
 * same index, and that index is also the payment id. Every credit ends with onDiamondChange so the
 * caller can refresh its display.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;
import sdk.gamelg.Pay;
import sdk.gamelg.Payable;

import lorvinia.configs.ShopConfig;
import lorvinia.game.gt.GT;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.records.GameData;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamediamshop.json")
public class MenuByDiamondDialog  extends Superm3DialogAdapter{
	OnUserDataChangeListener onUserDataChangeListener;
	public MenuByDiamondDialog(OnUserDataChangeListener onUserDataChangeListener){
		this.onUserDataChangeListener = onUserDataChangeListener;
	}
	@Override
	protected void doCreate(PsdGroup psdGroup) {
		// image197 is hidden whenever the SDK reports no-ads. The same check is repeated after
		// each purchase.
		if(GameUse.isNoAD()){
			findActor("image197").setVisible(false);
		}
		GameData.load();
		GameData.updateNewDay();
		initFreeDiamond();
		updateFreeDiamond();
		setCloseButton("guanbi");
		initButtonStyle("guanbi/image27");
		String[]folders={"zu1","zu2","zu3","zu4","zu5"};
		for(int i=0;i<folders.length;i++){
			final String folder= folders[i];
			// Pairs zu1..zu5 with list entries 0..4, so the list needs at least five entries.
			final ShopConfig.DollarToDiamond dollarToDiamond= (ShopConfig.DollarToDiamond) ShopConfig.getDollarToDiamond().get(i);
			Actor button= findActor(folder+"/button");

		initButtonStyle(folder+"/button");
		final int ID = i;
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doByDiamond(ID,dollarToDiamond);
			}
		});
		}
	}
	private final void initFreeDiamond()
	{
		findActor("xzutu/xbutton/xinge13").setTouchable(Touchable.disabled);
		Actor button= findActor("xzutu/xbutton/xinge14");
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUse.playVideo(new GameUse.VideoListener() {
					// Guards against repeated reward callbacks, so one video credits at most once.
					boolean rewarded;
					@Override
					public void onreward() {
						if (!rewarded) {
							rewarded = true;
							// The prize grows with today's count: 0 gives 1 diamond, 1 gives 2 and
							// 2 gives 3. Afterwards the count is increased and the markers are
							// redrawn.
							if(GameData.getDiamondCount() == 0){
								UserData.diamond(1);
							}else if(GameData.getDiamondCount() == 1){
								UserData.diamond(2);
							}else if(GameData.getDiamondCount() == 2){
								UserData.diamond(3);
							}
							onUserDataChangeListener.onDiamondChange();
							GameData.addDiamondCount();
							updateFreeDiamond();
						}
					}
				});
			}
		});
	}
	
	private final void updateFreeDiamond(){
		findActor("xzutu/xxuan1").setVisible(false);
		findActor("xzutu/xxuan2").setVisible(false);
		findActor("xzutu/xxuan3").setVisible(false);
		// Exactly one marker is shown. A count of 3 or more falls back to the first marker.
		if(GameData.getDiamondCount() == 0){
			findActor("xzutu/xxuan1").setVisible(true);
		}else if(GameData.getDiamondCount() == 1){
			findActor("xzutu/xxuan2").setVisible(true);
		}else if(GameData.getDiamondCount() == 2){
			findActor("xzutu/xxuan3").setVisible(true);
		}else{
			findActor("xzutu/xxuan1").setVisible(true);
		}
		Actor button= findActor("xzutu/xbutton/xinge14");
		// The free button disappears after three claims in a day, or while no video can play.
		button.setVisible(GameData.getDiamondCount() >= 3 || !GameUse.iscanPlayVideo()?false:true);
	}

	protected void doByDiamond(int id, final ShopConfig.DollarToDiamond dollarToDiamond) {
		// In debug builds the pack is credited at once, with no payment flow.
		if(GT.DeBug){
			GameUse.addMoney(dollarToDiamond.dollar);
			if(GameUse.isNoAD()){
				findActor("image197").setVisible(false);
			}
			UserData.diamond(dollarToDiamond.diamond);
			onUserDataChangeListener.onDiamondChange();
			return;
		}
		// Called before the payment starts. Diamonds are credited only in payOk; payFail does
		// nothing.
		GameUse.setResumeAdOffNextTime();
		Pay.pay(id,new Payable.PayResultsListening() {
			
			@Override
			public void payOk(int results) {
				GameUse.addMoney(dollarToDiamond.dollar);
				if(GameUse.isNoAD()){
					findActor("image197").setVisible(false);
				}
				GameUse.pay(dollarToDiamond.dollar,dollarToDiamond.diamond);
				UserData.diamond(dollarToDiamond.diamond);
				onUserDataChangeListener.onDiamondChange();
			}
			@Override
			public void payFail(int id) {
				
			}
		});
	}
}
