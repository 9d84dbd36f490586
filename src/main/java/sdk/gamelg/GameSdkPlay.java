/*
 * Adapts Google Play billing to the Payable interface. Product indices 0 to 4 map to the entries
 * of code, and a purchase is launched by index. A successful purchase is mapped back to its index
 * and reported through Pay.payOK. The hosting Activity must forward onActivityResult and onDestroy
 * here.
 */
package sdk.gamelg;

import android.app.Activity;
import android.content.Intent;

import com.common.util.GameGooglePlayBillingUtil;

public class GameSdkPlay implements Payable {
    String base64key = "YOUR_BASE64_LICENSE_KEY";

    String code[] = {"com.super.bros.adventure.jump.free1","com.super.bros.adventure.jump.free2","com.super.bros.adventure.jump.free3","com.super.bros.adventure.jump.free4","com.super.bros.adventure.jump.free5"};
    Activity mActivity;

    public GameSdkPlay(Activity activity) {
    	mActivity = activity;
    	//设定GameGooglePlayBillingUtil ：初始化
        GameGooglePlayBillingUtil.getInstance().init(mActivity, base64key,"com.super.bros.adventure.jump.free1,com.super.bros.adventure.jump.free2,com.super.bros.adventure.jump.free3,com.super.bros.adventure.jump.free4,com.super.bros.adventure.jump.free5",new GameGooglePlayBillingUtil.PurchaseFinishedListener() {
            @Override
            public void paySuccess(String itemSku, String itemToken, String developerPayLoad, String price, String PriceCurrencyCode) {
            	Pay.payOK(getID(itemSku));
            }

            @Override
            public void payRestore(String itemSku, String itemToken, String developerPayLoad, String price, String PriceCurrencyCode) {

            }
        });
    }
    
    /**
     * Linear search of code; a null or unknown SKU returns 0, so it is reported as the first
     * product.
     */
    private int getID(String sku){
    	for(int i = 0;i < code.length;i++){
    		if(sku != null && sku.equals(code[i])){
    			return i;
    		}
    	}
    	return 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameGooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        GameGooglePlayBillingUtil.getInstance().onDestroy();
    }
    
	@Override
	public void pay(int id, PayResultsListening mPayResultsListening) {
        // The listener argument is not used here; Pay.pay stores it. An id outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        GameGooglePlayBillingUtil.getInstance().callLaunchPurchaseFlow(code[id]);
	}

}
