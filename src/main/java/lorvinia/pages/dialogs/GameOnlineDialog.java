/*
 * Shows the diamond reward from an OnlineDiamond.Reward with a plus sign. It replaces the "ad"
 * placeholder with a chest animation, plays "zuanshi" once, and closes when that animation
 * completes.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Event;

import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.SpineWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.records.OnlineDiamond;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gameonlinedialog.json")
public class GameOnlineDialog extends Superm3DialogAdapter {
    OnlineDiamond.Reward reward;
	
	public GameOnlineDialog(OnlineDiamond.Reward reward){
        this.reward=reward;
	}

	@Override
	protected void doCreate(PsdGroup psdGroup) {
        FntWidget fntWidget = findActor("onlinedialog/afntgame");
        // reward must be non-null when doCreate runs, because its diamond value is read here.
        fntWidget.setText("+"+reward.diamond);
        Actor chest = findActor("ad");
        SpineWidget spineWidget = new SpineWidget("spines/baoxiang.json", "spines/baoxiang.atlas");
        // The spine takes the placeholder's place in the layout and is then nudged one unit left.
        this.replace(chest, spineWidget);
        spineWidget.moveBy(-1,0);
        spineWidget.playOnce("zuanshi", new SpineWidget.OnPlayOnceListener() {
            @Override
            public void onEvent(SpineWidget spineWidget, Event event) {

            }

            @Override
            public void onComplete(SpineWidget spineWidget) {
                close();

            }
        });
	}
}
