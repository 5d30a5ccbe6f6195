package com.norterix.net.microsearchclient.finddrugstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;

/**
 * 监听电话状态
 */
public class PhoneReceiver extends BroadcastReceiver {
	private Context mContext;
	// Set when the line goes off-hook, so the next IDLE is the hang-up of that call.
	private boolean offhook = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept so the listener below can start activities after onReceive returns.
		mContext = context;
		  System.out.println("action"+intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			Log.i("test", "拨出");
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The listener is registered on every outgoing-call broadcast. It then fires on each
			// call-state change, not only for this call.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// The comment page opens when the line goes idle after being off-hook. Each flag is
			// cleared once it is used, so the page opens only once for each flagged call.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				offhook = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (!offhook) {
					break;
				}
				offhook = false;
				Log.i("test", "挂断");
				if (DrugStoreDetailActivity.isCallOutForDrugStore) {//药店详情页面
					Intent intent = new Intent(mContext,CommenSubmitActivity.class);
					intent.putExtra("isDrugStore", "0");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					DrugStoreDetailActivity.isCallOutForDrugStore = false;
				}
				
				if (PharmacistDetailActivity.isCallOutForPharmacist) {//药师详情页面
					Intent intent = new Intent(mContext,CommenSubmitActivity.class);
					intent.putExtra("isDrugStore", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					PharmacistDetailActivity.isCallOutForPharmacist = false;
				}
				break;
			default:
				break;
			}
		}
	};
}
