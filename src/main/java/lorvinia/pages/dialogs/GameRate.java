/*
 * Rating dialog that reports its outcome through RateListening. The "free" handler marks
 * GameUse.rateFale, grants 10 through UserData.diamond and GameUse.Cevaluate, and hides the close
 * button, the free button and the pad. After a two-second delay it reports 10 and closes. The
 * "guanbi" handler closes and calls GameUse.Cclose.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;

import lorvinia.records.UserData;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/PsGameRate.json")
public class GameRate extends Superm3DialogAdapter {
    RateListening rate;

    //Rate评论对话框
    public interface RateListening {
        public void Onclose(int reward);
    }

    public GameRate(RateListening rate) {
        this.rate = rate;
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {
        setAutoClose(false);
        initButtonStyle("guanbi/image27");
        initButtonStyle("free/ui_btn_rate");
        setBackground(new Color(0, 0, 0, 0.7f));
    }

    @Override
    protected void onClose(PsdGroup group) {
        super.onClose(group);
        // onClose reports 0, while the free path reports 10 itself before it calls close().
        rate.Onclose(0);
    }

    //免费
    @PsdAn("free")
    private final void playRate() {
        GameUse.rateFale = true;
        UserData.diamond(10);
        GameUse.Cevaluate(10);
        // The close button is hidden so the dialog cannot be dismissed while the two-second delay
        // runs.
        findActor("guanbi").setVisible(false);
        findActor("free").setVisible(false);
        findActor("ui_rate_pad").setVisible(false);
        addAction(Actions.delay(2, new Action() {
            @Override
            public boolean act(float delta) {
                rate.Onclose(10);
                close();
                return true;
            }
        }));
    }

    //关闭
    @PsdAn("guanbi")
    private final void playClose() {
        close();
        GameUse.Cclose();
    }
}
