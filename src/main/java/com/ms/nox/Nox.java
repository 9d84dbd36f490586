/*
 * Static ad and SDK wiring for an Android activity. init registers the ad listener first and
 * starts the receiver. It then fetches deferred app link data, with a handler that ignores the
 * result, and initializes the ad SDK with the team number and ids. When the SDK reports finish,
 * loadAndshow opens a progress dialog and requests an ad for the "play_game" place. The listener's
 * onLoaded closes that shared dialog. ShowKeyHash logs the Base64 SHA digest of each signing
 * certificate.
 */
package com.ms.nox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import superjump.freejump.SuperJumpXReCeiver;
import superjump.jump.AdConfig;
import superjump.jump.AdsListener;
import superjump.jump.RequestListener;

public class Nox {
    public static int team = 165;
    public static ProgressDialog progressDialog;
    public static String fb_Id = "YOUR_FB_APP_ID";

    public static void ShowKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                   .getPackageInfo(context.getPackageName(),
                           PackageManager.GET_SIGNATURES);
            // One digest is logged per signature, each with a fresh MessageDigest so that hashes
            // do not mix.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("_smi KeyHash:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException  | NoSuchAlgorithmException e) {
        }
    }

    public static void showDialog(Activity context) {

    }

    public static void dismissAd(Activity context) {

    }


    public static void init(final Activity activity) {
        // The listener is registered before the SDK starts, so onLoaded can dismiss the dialog
        // opened after onFinish.
        setListener();
        SuperJumpXReCeiver.start(activity);
        AppLinkData.fetchDeferredAppLinkData(
                activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                });
        superjump.jump.App.init(team, activity, fl_Id, fb_Id, fb_Key, new RequestListener()
        {
            @Override
            public void onFinish(int code, String message)
            {
                System.out.println("Message_sdk onFinish : " + message);
                loadAndshow(activity, "play_game");
            }
        });
        ShowKeyHash(activity);
    }

    public static void loadAndshow(Activity activity, String place) {
        try {
            // The dialog is stored in the static field so that the listener can dismiss it. It can
            // also be cancelled by the user if no ad ever loads.
            progressDialog = android.app.ProgressDialog.show(activity, "", "");
            progressDialog.setCancelable(true);
            AdConfig.loadAndShowAds(place, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setListener() {
        AdsListener listener = new AdsListener() {
            @Override
            public void onDismissed(String place) {
                System.out.println("Message_sdk: onDismissed");
            }

            @Override
            public void onError(final String place, final String message) {
                System.out.println("Message_sdk: onError");
            }

            @Override
            public void onLoaded(String place) {
                System.out.println("Message_sdk: onLoaded");
                // If onLoaded arrives before any dialog exists, the null dereference is caught and
                // only printed.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AdConfig.setAdListener(listener);
    }

    public static void loadAd(final Activity activity, String place) {
        AdConfig.loadAds(place, activity);
    }

    public static void showAd(final Activity activity, String place) {
        AdConfig.showAds(place, activity);
    }

    public static void showBanner(final Activity activity) {
        // Passes a fixed value of 1 along with the activity to the SDK's banner call.
        AdConfig.showBanner(activity, 1);
    }
    public static String fl_Id = "YOUR_FL_ID";
    public static String fb_Key = "YOUR_FB_API_KEY";
}
