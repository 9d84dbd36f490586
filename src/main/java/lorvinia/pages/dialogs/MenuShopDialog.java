/*
 * Shows a shop dialog with four purchase buttons, each granting a fixed diamond count at a fixed
 * price. In debug mode a button grants its diamonds at once; otherwise it starts a payment by
 * product index 0–3 and grants only when payOk is called. Each grant goes through addDiamond,
 * which records the price, hides "bac110" if GameUse.isNoAD() now reports true, saves user data
 * and notifies the listener.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import sdk.gamelg.GameUse;
import sdk.gamelg.Pay;
import sdk.gamelg.Payable;

import lorvinia.game.gt.GT;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.records.UserData;
import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/PsGameShop.json")
public class MenuShopDialog extends Superm3DialogAdapter {
    /**
     * Told after every grant, once user data has been saved; it is used without a null check.
     */
    private OnUserDataChangeListener listener;

    public MenuShopDialog(OnUserDataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an endless shake with a 2-second pause to one panel and an endless scale pulse to
     * another, and hides "bac110" at once if isNoAD already holds.
     */
    @Override
    protected void doCreate(PsdGroup psdGroup) {
        setCloseButton("bac26");
        initButtonStyle("shoup1/button", "shoup2/button", "shoup3/button", "shoup4/button");
        findActor("shoup2/bac40").setOrigin(Align.center);
        findActor("shoup2/bac40").addAction(Actions.forever(Actions.sequence(GT.shake(15, 0.05f), Actions.delay(2f))));
        findActor("shoup3/bac41").setOrigin(Align.center);
        findActor("shoup3/bac41").addAction(GT.foreverScale(1.2f, 0.3f));
        if (GameUse.isNoAD()) {
            findActor("bac110").setVisible(false);
        }
    }

    /**
     * Same shape as the other three buttons: payment index 0 grants 1100 diamonds at 0.99; indexes
     * 1–3 grant 3500/2.99, 6500/4.99 and 15000/9.99.
     */
    @PsdAn("shoup1/button")
    private final void btn1() {
        if (GT.DeBug) {
            addDiamond(1100, 0.99f);
        } else {
            Pay.pay(0, new Payable.PayResultsListening() {
                @Override
                public void payOk(int results) {
                    addDiamond(1100, 0.99f);
                }

                // A failed or cancelled payment grants nothing and changes no state.
                @Override
                public void payFail(int id) {
                }
            });
        }
    }

    @PsdAn("shoup2/button")
    private final void btn2() {
        if (GT.DeBug) {
            addDiamond(3500, 2.99f);
        } else {
            Pay.pay(1, new Payable.PayResultsListening() {
                @Override
                public void payOk(int results) {
                    addDiamond(3500, 2.99f);
                }

                @Override
                public void payFail(int id) {
                }
            });
        }
    }

    @PsdAn("shoup3/button")
    private final void btn3() {
        if (GT.DeBug) {
            addDiamond(6500, 4.99f);
        } else {
            Pay.pay(2, new Payable.PayResultsListening() {
                @Override
                public void payOk(int results) {
                    addDiamond(6500, 4.99f);
                }

                @Override
                public void payFail(int id) {
                }
            });
        }
    }

    @PsdAn("shoup4/button")
    private final void btn4() {
        if (GT.DeBug) {
            addDiamond(15000, 9.99f);
        } else {
            Pay.pay(3, new Payable.PayResultsListening() {
                @Override
                public void payOk(int results) {
                    addDiamond(15000, 9.99f);
                }

                @Override
                public void payFail(int id) {
                }
            });
        }
    }

    /**
     * The price is passed to GameUse.addMoney before isNoAD is checked again, so "bac110" is
     * hidden as soon as that check reports true after a purchase.
     */
    private final void addDiamond(int num, float money) {
        GameUse.addMoney(money);
        if (GameUse.isNoAD()) {
            findActor("bac110").setVisible(false);
        }
        UserData.diamond(num);
        UserData.save();
        listener.onDiamondChange();
    }
}
