/*
 * On each broadcast it polls the server when the NetWorkReceiver flag is set and a stored login
 * flag is "true". It posts device, token and member identifiers to the latest-news endpoint. It
 * then compares the returned serials for two record kinds with serials saved under keys suffixed
 * by BaseApplication.phoneNum. When a returned serial is higher, it saves that serial and sends a
 * red_message broadcast whose red_type names the kind. The saved serials are read into fields
 * before the request is sent, and the asynchronous callback compares against those fields.
 */
package com.norterix.net.microsearchclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class FoundReceiver extends BroadcastReceiver {
	/**
	 * Holds the parsed response and is assigned inside the asynchronous success callback.
	 */
	JSONObject jsonObject;
	private int max_serial;
	private int new_serial;
	/**
	 * getFoundMsg overwrites these from preferences before each request, so the "0" defaults are
	 * replaced whenever a poll is sent.
	 */
	private String old_serial_dzbg = "0";
	private String old_serial_dzbl = "0";
	/**
	 * Request credentials, refilled from the UUID helper and preferences at the start of every
	 * request.
	 */
	private String device_id;
	private String token;
	private String member_id;
	private String module_key;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		getFoundMsg(context);
	}

	/**
	 * Does nothing while offline, so a broadcast received with no network sends no request.
	 */
	private void getFoundMsg(Context mcontext) {
		if(NetWorkReceiver.isNetWorkConnect()){
			// Keys are suffixed with the phone number, so each number keeps its own last-seen
			// serials; trim strips whitespace before the parseInt below.
			old_serial_dzbg = FDSharedPreferencesUtil.get(mcontext, "CalreTo", "old_serial_dzbg"+BaseApplication.phoneNum).trim();
			old_serial_dzbl = FDSharedPreferencesUtil.get(mcontext, "CalreTo", "old_serial_dzbl"+BaseApplication.phoneNum).trim();
			// The serials are loaded before this check, but the request is sent only when the
			// stored login value is exactly "true".
			if (FDSharedPreferencesUtil.get(mcontext, "CalreTo", "loging").equals("true")) {
				FoundXutilgetJson(3, mcontext);
			}
		}

	}
	

	/**
	 * The only caller passes type 3, so the comparison branch in onSuccess always runs for
	 * responses with state 10001.
	 */
	private void FoundXutilgetJson(final int type, final Context mContext) {
		device_id = FDOtherUtil.getUUID(mContext);
		token = FDSharedPreferencesUtil.get(mContext, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(mContext, "CalreTo", "member_ids");
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("user_id", member_id);
		HttpUtils httpUtils = new HttpUtils();
		// The request is asynchronous, so onReceive returns before either callback runs.
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getLatestNews, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request hands off to BaseApplication.sendRequestBroastCase and logs; no
				// serial is saved and no red_message is sent.
				BaseApplication.sendRequestBroastCase();
				Log.d("yu", "wxyyfailse");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("yu", "wxyy" + responseInfo.result);
				try {
					jsonObject = JSON.parseObject(responseInfo.result);
					// Any other state is ignored. A missing key, a null result or a non-numeric
					// serial throws and is caught below, so nothing is saved.
					if (jsonObject.getString("state").equals("10001")) {
						if (type == 3) {
							// A serial of 0 from the server skips that kind entirely, so no dot is
							// shown for it.
							int dzbg_max_serial = Integer.parseInt(jsonObject.getString("dzbg"));// 电子报告
							int dzbl_max_serial = Integer.parseInt(jsonObject.getString("dzbl"));// 电子病历
							// push_type_medical电子报告
							if (dzbg_max_serial != 0) {
								// An empty stored value counts as new. For example, stored "3"
								// with server 5 gives 3 < 5, so 5 is saved and one broadcast is
								// sent; the next poll returning 5 sends nothing.
								if (TextUtils.isEmpty(old_serial_dzbg) || (Integer.parseInt(old_serial_dzbg) < dzbg_max_serial)) {
									// Saving before broadcasting means a repeat poll with the same
									// serial will not raise the dot again.
									FDSharedPreferencesUtil.save(mContext, "CalreTo", "old_serial_dzbg"+BaseApplication.phoneNum, dzbg_max_serial + "");
									Intent intent = new Intent("red_message");
									intent.putExtra("red_type", "push_type_medical");
									mContext.sendBroadcast(intent);
								}
							}
							// push_type_medical_report电子病历
							if (dzbl_max_serial != 0) {
								if (TextUtils.isEmpty(old_serial_dzbl) || (Integer.parseInt(old_serial_dzbl) < dzbl_max_serial)) {
									FDSharedPreferencesUtil.save(mContext, "CalreTo", "old_serial_dzbl"+BaseApplication.phoneNum, dzbl_max_serial + "");
									Intent intent = new Intent("red_message");
									intent.putExtra("red_type", "push_type_medical_report");
									mContext.sendBroadcast(intent);
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

}
