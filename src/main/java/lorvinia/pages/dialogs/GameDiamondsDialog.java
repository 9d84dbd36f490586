/*
 * Shows a short popup with the diamond amount, keeps one of two icons according to isGold, and
 * closes itself two seconds after creation with no user input.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/gamediamonds.json")
public class GameDiamondsDialog extends Superm3DialogAdapter{
    int diamond;
    boolean isGold;
    public GameDiamondsDialog(int diamond, boolean isGold) {
        this.diamond=diamond;
        this.isGold=isGold;
    }
    @Override
    protected void doCreate(PsdGroup psdGroup) {
        // Only one of the two icons stays visible: image148 is hidden when isGold is true,
        // image178 otherwise.
        if(isGold) {
            findActor("image148").setVisible(false);
        }else {
            findActor("image178").setVisible(false);

        }
        FntWidget fntWidget = findActor("afntgame");
        // The amount is shown with a leading plus sign, so a diamond value of 5 reads "+5".
        fntWidget.setText("+"+diamond);

        // Actions.delay runs the inner action once two seconds have passed. Returning true marks
        // it finished, so close() runs a single time.
        addAction(Actions.delay(2, new Action() {
            @Override
            public boolean act(float delta) {
                close();
                return true;
            }
        }));

    }
}
