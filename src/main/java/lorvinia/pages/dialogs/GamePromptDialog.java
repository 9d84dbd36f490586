/*
 * Shows the gameprompt layout and closes itself two seconds after creation, through a delayed
 * action on the layout group; act returns true, so it runs only once.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gameprompt.json")
public class GamePromptDialog extends Superm3DialogAdapter {
    @Override
    protected void doCreate(PsdGroup psdGroup) {
        psdGroup.addAction(Actions.delay(2, new Action() {
            @Override
            public boolean act(float delta) {
                close();
                return true;
            }
        }));
    }
}
