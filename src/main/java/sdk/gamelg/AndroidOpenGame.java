/*
 * Implements the platform interface on Android. Ad, exit and offer calls go to SDKAgent, and
 * analytics calls go to UMGameAgent and MobclickAgent. onCreate must run first: it captures the
 * libGDX application as the Activity that banner, native, exit and rating calls need, registers an
 * ad listener and shows a home interstitial. Placement names are fixed strings such as "main" and
 * "gift", so each ready check and its matching show call must use the same name.
 */
package sdk.gamelg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.gameone.one.AdListener;
import com.gameone.one.ExitListener;
import com.gameone.one.SDKAgent;
import com.gameone.one.TaskActiveListener;
import com.gameone.one.ads.model.AdBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import sdk.game.shaw.able.Sdkable;

public class AndroidOpenGame implements Sdkable {

    /**
     * Stays null until onCreate runs.
     */
    Activity activity;

    @Override
    public void onCreate() {
        // The cast requires the libGDX Android backend, where Gdx.app is an AndroidApplication and
        // therefore an Activity.
        activity = (AndroidApplication) Gdx.app;
        //开启facebook分析
        SDKAgent.setFacebookAnalytics(true);

        //设置回调
        AdListener mAdListener = new AdListener() {
            @Override
            public void onAdLoadSucceeded(final AdBase adBase) {

            }

            @Override
            public void onAdError(final AdBase adBase, final String message, final Exception e) {

            }

            @Override
            public void onAdNoFound(final AdBase adBase) {

            }
        };
        SDKAgent.setAdListener(mAdListener);

        //设置货币名称
        SDKAgent.setCoinUnit("Coins");

        {
            // SDK initialization comes before the coin rate setting and the interstitial calls
            // that follow it.
            SDKAgent.onCreate(activity);
            SDKAgent.setCoinCurrency(0.25f);
            SDKAgent.showInterstitial("home");
            SDKAgent.setHomeShowInterstitial(true);
        }
    }

    @Override
    public void play(boolean noad) {
        // With noad true, no banner is shown at startup; later banner requests go through
        // showBanner, which checks GameUse's no-ad flag.
        if(!noad){
            SDKAgent.showBanner(activity, 80);
        }
    }

    @Override
    public void useUmengGame(boolean used) {

    }

    @Override
    public void setScreenSize(float width, float height) {

    }

    @Override
    public void setViewportSize(float viewWidth, float viewHeight) {

    }

    @Override
    public void setOffset(float offsetX, float offsetY) {

    }

    @Override
    public void showGameAd() {

    }

    @Override
    public void showGameAd(int index, final String name) {
        // Indexes 1 and 2 pass through unchanged; any other value, including 0 and negatives, uses
        // type 0. For example, index 5 shows with type 0.
        if(index == 1){
            SDKAgent.showInterstitial(true, 1, name);
        }else if(index == 2){
            SDKAgent.showInterstitial(true, 2, name);
        }else{
            SDKAgent.showInterstitial(true, 0, name);
        }
    }

    @Override
    public boolean hasInterstitial(String name) {
        return SDKAgent.hasInterstitial(name);
    }

    @Override
    public void showNative(int x, int y, float width, float height) {
        SDKAgent.showNative(activity, (int) width, (int) height, x, y, "main");
    }

    @Override
    public boolean isNativeLoaded() {
        return SDKAgent.hasNative("main");
    }

    /**
     * Hiding the native ad brings the banner back, subject to the no-ad check in showBanner;
     * GameUse.hideNativeAd then calls showBanner again.
     */
    @Override
    public void hideNativeAd() {
        SDKAgent.hideNative(activity);
        showBanner();
    }

    @Override
    public void hideBanner() {
        SDKAgent.hideBanner(activity);
    }

    @Override
    public void showBanner() {
        if(!GameUse.isNoAD())
            SDKAgent.showBanner(activity, 80);
    }

    @Override
    public void dontShowAD() {

    }

    @Override
    public boolean getDevAdSwitch() {
        return SDKAgent.hasIcon();
    }

    @Override
    public void devAdClick() {
        SDKAgent.iconClick();
    }

    /**
     * Calls onreward immediately on each call and keeps no reference to the listener.
     */
    @Override
    public void setRewardListener(GameUse.VideoListener videoListener) {
        videoListener.onreward();
    }

    @Override
    public boolean canPlayVideo() {
        return SDKAgent.hasVideo("main");
    }

    @Override
    public void playVideo() {
        SDKAgent.showVideo("main");
    }

    @Override
    public void setGPlusVisibility(boolean visible) {

    }

    @Override
    public boolean isGiftAdAvailable() {
        return SDKAgent.hasInterstitialGift("gift");
    }

    @Override
    public void showGiftAd() {
        SDKAgent.showInterstitialGift("gift");
    }

    @Override
    public void rateApp() {
        // Runs on the UI thread because it starts an Activity. A device with no handler for the
        // market URI throws ActivityNotFoundException, which is swallowed, so nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "market://details?id=" + activity.getPackageName();
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(in);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

    @Override
    public void startLevel(String level) {

    }

    /**
     * Level names arrive already prefixed by GameUse; for example, level "3" is reported as
     * "level_3".
     */
    @Override
    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    @Override
    public void victoryLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void appVictory(String time, int starNum) {

    }

    @Override
    public boolean canRate() {
        return true;
    }

    @Override
    public void buy(String item, int number, double price) {
        UMGameAgent.buy(item, number, price);
    }

    @Override
    public void pay(double money, double coin) {
        UMGameAgent.pay(money, coin, 1);
    }

    @Override
    public void bonus(double coin, int trigger) {
        UMGameAgent.bonus(coin, trigger);
    }

    @Override
    public void exit() {
        // On confirm, a libGDX exit is requested and then the SDK's exit runs; declining leaves
        // the game running.
        SDKAgent.showExit(activity, new ExitListener() {
            @Override
            public void onExit() {
                activity.getApplicationContext();
                Gdx.app.exit();
                SDKAgent.exit(activity);
            }

            @Override
            public void onNo() {

            }
        });

    }

    @Override
    public void setResumeAdOffNextTime() {

    }

    @Override
    public boolean ishasOffer() {
        return SDKAgent.hasOffer();
    }

    @Override
    public void showOffer(TaskActiveListener taskActiveListener) {
        // The event is logged before the offer wall opens, and the listener is set after
        // showOffer, which is the reverse of the order in exeActiveTaskReward.
        MobclickAgent.onEvent(activity,"offer");
        SDKAgent.showOffer();
        SDKAgent.setTaskActivedListener(taskActiveListener);
    }
    
    @Override
	public void exeActiveTaskReward(TaskActiveListener mTaskActiveListener) {
		// The listener is registered first, so the offers the network pays out reach it.
		SDKAgent.setTaskActivedListener(mTaskActiveListener);
		SDKAgent.exeActiveTaskReward();
	}
}
