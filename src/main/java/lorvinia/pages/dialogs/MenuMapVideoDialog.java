/*
 * Dialog that grants one diamond for watching a video. When the reward arrives it records the
 * play, tells the listener and then closes itself.
 */
package lorvinia.pages.dialogs;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.records.UserData;
import lorvinia.records.VideoPlay;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamevideo.json")
public class MenuMapVideoDialog extends Superm3DialogAdapter {
	
	private OnUserDataChangeListener listener;
	public MenuMapVideoDialog(OnUserDataChangeListener listener){
		this.listener = listener;
	}
	@Override
	protected void doCreate(PsdGroup psdGroup) {
		setCloseButton("guanbi");
		initButtonStyle("guanbi/image27");
		initButtonStyle("free/image144");
	}
	
	@PsdAn("free")
	private final void onFree(){
		GameUse.playVideo(new GameUse.VideoListener() {
			@Override
			public void onreward() {
					// The play is recorded and the listener notified before the diamond is added,
					// and the dialog closes last.
					VideoPlay.playOnce();
					listener.onPlayVideo();
					addDiamond(1);
					GameUse.bonus(1, 2);
					close();
			}
		});
	}
	private final void addDiamond(int num) {
		UserData.diamond(num);
		listener.onDiamondChange();
	}
}
