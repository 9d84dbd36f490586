/*
 * Decides, each time a failure, pause or win screen appears, whether an interstitial ad should be
 * shown and whether a native ad should appear. The is*Show methods reset the two GameUse flags,
 * advance a GameUse counter and return the native decision. The matching Game* methods later read
 * the showGameAd flag those calls left behind, so they only act after the is*Show call for the
 * same screen. Wins also need Winkai, which turns on from the third counted win; the win count is
 * saved through Storage.
 */
package sdk.gamelg;

import psd.utils.Storage;

public class ShowSdk {
	
	
	
	public static void closeButton(){

		GameUse.hideNativeAd();
		
	}
	
	/**
	 * Stops at 4 in isWinShow and is saved under "Wintongji" on each increment; nothing here sets
	 * Winkai back to false.
	 */
	public static int Wintongji=0;
	public static boolean Winkai=false;
	/**
	 * Used as the modulus for the win and failure counters, so the interstitial is armed on every
	 * second appearance.
	 */
	public static final int endWin = 2;		// 胜利界面出现
	public static final int endFailure = 2;	// 失败界面出现
	/**
	 * The pause interstitial is armed on every third appearance.
	 */
	public static final int endPause = 3;	// 暂停界面出现
	
	/**
	 * The isend argument only picks the first argument passed to showGameAd, 1 or 2.
	 */
	public static void GameFailure(boolean isend){
		if(isend){
			if(GameUse.hasInterstitial("failed")  && GameUse.showGameAd)
				GameUse.showGameAd(1,"failed");

		}else{
			if(GameUse.hasInterstitial("failed")  && GameUse.showGameAd)
				GameUse.showGameAd(2,"failed");
		}

	}
	public static boolean isFailureShow(){
		GameUse.showGameAd=false;
		GameUse.showNative=false;
		// Leaves both flags false and the counter unchanged, so a later GameFailure call shows
		// nothing.
		if(GameUse.isNoAD())return false;
		GameUse.timeFailure++;
		// For example, a timeFailure of 1 gives 1 % 2 = 1, so no ad; a value of 2 gives 0, so the
		// ad is armed.
		if(GameUse.timeFailure % endFailure == 0)
			GameUse.showGameAd=true;

		// When the interstitial is used, the native ad is added only if isNativeWithNgs allows
		// both; otherwise the native ad shows whenever one is loaded.
		if(GameUse.hasInterstitial("failed") && GameUse.showGameAd){
			GameUse.showGameAd(1,"failed");
			if(GameUse.isNativeWithNgs()){
				GameUse.showNative = GameUse.isNativeLoaded();
			}
		}else{
			GameUse.showNative = GameUse.isNativeLoaded();
		}	
		return GameUse.showNative;
	}

	public static boolean isPauseShow(){
		GameUse.showGameAd=false;
		GameUse.showNative=false;

		if(GameUse.isNoAD())return false;
		
		GameUse.timePause++;
		// A timePause of 3, 6, 9 and so on arms the ad.
		if(GameUse.timePause % endPause == 0)
			GameUse.showGameAd=true;
		if(GameUse.hasInterstitial("pause") && GameUse.showGameAd){
			GameUse.showGameAd(1,"pause");
			if(GameUse.isNativeWithNgs()){
				GameUse.showNative = GameUse.isNativeLoaded();
			}
		}else{
			GameUse.showNative = GameUse.isNativeLoaded();
		}
		return GameUse.showNative;
	}
	public static void GamePause(boolean isend){
		if(isend){
			if(GameUse.hasInterstitial("pause") && GameUse.showGameAd)
				GameUse.showGameAd(1,"pause");
		}else{
			if(GameUse.hasInterstitial("pause") && GameUse.showGameAd)
				GameUse.showGameAd(2,"pause");
		}

	}
	
	public static boolean isWinShow(){
		GameUse.showGameAd=false;
		GameUse.showNative=false;
		if(GameUse.isNoAD())return false;
		// The first two wins leave Winkai false, so no win interstitial appears until the third
		// counted win.
		if(Wintongji<4){
			Wintongji++;
			Storage.save("Wintongji", Wintongji);
		}
		if(Wintongji>=3)
			Winkai=true;

		GameUse.timeWin++;
		if(GameUse.timeWin % endWin == 0)
			GameUse.showGameAd=true;
		
		if(GameUse.hasInterstitial("success") && GameUse.showGameAd){
			// The native decision below does not depend on whether this call actually ran.
			if(Winkai && GameUse.showGameAd && !GameUse.rateFale)
				GameUse.showGameAd(1,"success");
			if(GameUse.isNativeWithNgs()){
				GameUse.showNative = GameUse.isNativeLoaded();
			}
		}else{
			GameUse.showNative = GameUse.isNativeLoaded();
		}	
		return GameUse.showNative;

	}
	/**
	 * Does nothing at all until Winkai has been set by isWinShow.
	 */
	public static void GameWin(boolean isend){
		if(Winkai){
			if(isend){
				if(GameUse.hasInterstitial("success") && GameUse.showGameAd && !GameUse.rateFale)
					GameUse.showGameAd(1,"success");
			}else{
				if(GameUse.hasInterstitial("success") && GameUse.showGameAd && !GameUse.rateFale)
					GameUse.showGameAd(2,"success");
			}

		}
	}

}
