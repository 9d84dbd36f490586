/*
 * Shows a warning dialog that plays a sound, blinks one image every half second and closes itself
 * after two seconds, then tells the listener.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.lg0311.actions.TimerAction;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.SoundUtil;
import lorvinia.pages.listeners.OnDialogListener;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/waring.json")
public class WaringDialog extends Superm3DialogAdapter {
    OnDialogListener listener;

    public WaringDialog(OnDialogListener listener) {
        this.listener = listener;

        // A 10% black background is set in the constructor, before doCreate runs.
        setBackground(new Color(0, 0, 0, 0.1f));
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        // Taps do not close this dialog; only the two-second timer does.
        setAutoClose(false);
        SoundUtil.playSound("sounds/jinggao");
        final Actor waring = findActor("waring/image164");

        // Each tick flips the image's visibility; Actions.forever keeps the flip repeating for the
        // life of the dialog.
        Action waringAction = new TimerAction(0.5f) {
            @Override
            protected boolean onTimer() {
                if (waring.isVisible()) {
                    waring.setVisible(false);
                } else {
                    waring.setVisible(true);
                }
                return false;
            }
        };
        waring.addAction(Actions.forever(waringAction));

        // The dialog closes before onClose runs, and returning true ends the action so the close
        // happens once.
        psdGroup.addAction(Actions.delay(2f, new Action() {
            @Override
            public boolean act(float delta) {
                WaringDialog.this.close();
                listener.onClose(WaringDialog.this);
                return true;
            }
        }));
    }
}
