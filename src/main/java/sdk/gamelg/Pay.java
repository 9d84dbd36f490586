/*
 * Routes purchases by product id to one Payable and remembers a result listener per id, so
 * completion callbacks can reach the caller. onCreate must run before pay.
 */
package sdk.gamelg;

import java.util.HashMap;

public class Pay {
	private static Payable mPayable ;
	public static boolean debug = false;
	
	private static HashMap<Integer, Payable.PayResultsListening> payListeningMap = new HashMap<Integer, Payable.PayResultsListening>();
	public static void onCreate(Payable mPayable,boolean debug){
		Pay.mPayable = mPayable;
		Pay.debug = debug;
	}
	
	/**
	 * Only the first listener registered for an id is kept; later ones are ignored. In debug mode,
	 * payOk fires immediately after the purchase is launched.
	 */
	public static void pay(int id,Payable.PayResultsListening mPayResultsListening){
		mPayable.pay(id, mPayResultsListening);
		//保存支付回调
		if(!payListeningMap.containsKey(id)){
			payListeningMap.put(id, mPayResultsListening);
		}
		if(debug){
			mPayResultsListening.payOk(id);
		}
	}
	
	//回调成功
	public static void payOK(final int id){
		Payable.PayResultsListening updateUIRun = payListeningMap.get(id);
        if (updateUIRun != null) {
		    updateUIRun.payOk(id);
        }
	}
	
	//回调失败
	public static void payFail(final int id){
		Payable.PayResultsListening updateUIRun = payListeningMap.get(id);
        if (updateUIRun != null) {
		    updateUIRun.payFail(id);
        }
	}
	

}
