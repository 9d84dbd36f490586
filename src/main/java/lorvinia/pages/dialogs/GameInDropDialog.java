/*
 * Shows a short summary after the player drops: the level as zero-padded "high-low" taken from
 * tmxPath, the remaining life and the gold. The dialog then closes on its own after 1.5 seconds.
 * tmxPath must begin with two integers joined by an underscore.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.lg0311.widget.FntWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/PsGameDropDie.json")
public class GameInDropDialog extends Superm3DialogAdapter {
    String tmxPath;
    int life;
    int gold;
    public GameInDropDialog(String tmxPath,int life,int gold) {
        this.tmxPath = tmxPath;
        this.life = life;
        this.gold = gold;
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        // A part that is not a plain integer makes parseInt throw. For example, "3_12" displays
        // "03-12".
        String[] sp = tmxPath.split("_");
        int high = Integer.parseInt(sp[0]);
        int low = Integer.parseInt(sp[1]);
        FntWidget levelFnt = findActor("56");
        levelFnt.setText(addZero(high)+"-"+addZero(low));

        FntWidget lifeFnt = findActor("ming");
        lifeFnt.setText(life);

        FntWidget goldFnt = findActor("jinbi");
        goldFnt.setText(gold);
        // The delayed action is attached to the group and calls close() once, after 1.5 seconds.
        psdGroup.addAction(Actions.delay(1.5f, new Action() {
            @Override
            public boolean act(float delta) {
                close();
                return true;
            }
        }));
    }
    private final String addZero(int v) {
        return v > 9 ? "" + v : "0" + v;
    }
}
