/*
 * Reacts to outgoing-call and phone-state broadcasts; when the line goes idle and no ringing was
 * seen since the last outgoing call, it opens CommenSubmitActivity for whichever detail-page call
 * flag is set, and clears that flag. The flag fields are static, so they carry state across
 * broadcasts.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;

/**
 * 监听电话状态广播接收器
 */
public class PhoneStatReceiver extends BroadcastReceiver{
	/**
	 * Set by ringing and cleared by an outgoing call, it tells an incoming call's end from an
	 * outgoing one.
	 */
	private static boolean incomingFlag = false;
	private  static String incoming_number = null;
	
	private static final String TAG = "PhoneStatReceiver";
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				incomingFlag = false;  
				String incoming_number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");  
				Log.i(TAG, "去电  call OUT:" + incoming_number);  
		}else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		    // Reads the current call state from TelephonyManager rather than from the intent.
		    switch (tm.getCallState()) {  
		    
		    case TelephonyManager.CALL_STATE_RINGING:  
		    	incomingFlag = true;// 标记来电响铃
				incoming_number = intent.getStringExtra("incoming_number");  
		    	Log.i(TAG, "RINGING :" + incoming_number);  
		        break;  
		    case TelephonyManager.CALL_STATE_OFFHOOK:  
		    	if(incomingFlag){
		    		Log.i(TAG, "incoming ACCEPT :"+ incoming_number);
		    	}else{
		    		Log.i(TAG, "to number :" + incoming_number); 
		    	}   
		        break;  
		        
		    case TelephonyManager.CALL_STATE_IDLE: 
		    	// The end of an incoming call is only logged.
		    	if(incomingFlag){
		    		Log.i(TAG, "incoming IDLE");  
		    	}else{
		    		Log.i(TAG, "to number :" + incoming_number);
		    		// The two flags are checked separately, so both set opens two pages.
		    		if (DrugStoreDetailActivity.isCallOutForDrugStore) {//药店详情页面
						Intent intent1 = new Intent(mContext,CommenSubmitActivity.class);
						intent1.putExtra("isDrugStore", "0");
						// A new task is required because this context is not an Activity.
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent1);
						DrugStoreDetailActivity.isCallOutForDrugStore = false;
					}
					
					if (PharmacistDetailActivity.isCallOutForPharmacist) {//药师详情页面
						Intent intent1 = new Intent(mContext,CommenSubmitActivity.class);
						intent1.putExtra("isDrugStore", "1");
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent1);
						PharmacistDetailActivity.isCallOutForPharmacist = false;
					}
		    	}
		        break;  
		    default:
		        break;
		    }
		}
	}
	
	
}
