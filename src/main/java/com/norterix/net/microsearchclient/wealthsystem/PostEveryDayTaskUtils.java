/*
 * Reports a finished daily task to the points service. The constructor reads the client key,
 * device UUID, stored token and member id once, and each postEveryDayTask call posts them with the
 * task id and revenue_type 1. A failed request is ignored; a 10001 state for task 9 stores the
 * current time under LoginHalfHour.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.content.Context;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 提交每日任务完成数据
 * @ClassName PostEveryDayTaskUtils
 */
public class PostEveryDayTaskUtils {
	
	private String client_key;
	private String device_id;
	private String token;
	private String user_id;
	private final Context context;
	
	public PostEveryDayTaskUtils(Context context) {
		this.context=context;
		getParamsData();
	}
	/**
	 * Inside the callback, the context parameter shadows the field, so saving uses the context
	 * passed to this call.
	 */
	public void postEveryDayTask(Context context, final String taskId) {
		OkHttpUtils.post().url(Interfaces.RECORD_INTEGRAL)
		 .addParams("client_key", client_key)
		 .addParams("device_id", device_id)
		 .addParams("token", token)
		 .addParams("user_id", user_id)
		 .addParams("integral_description_id", taskId)
		 .addParams("revenue_type", "1")
		 .build()
		 .execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
				}
				@Override
				public void onResponse(String response) {
					FDJsonUtil fdJsonUtil=new FDJsonUtil();
					HashMap map= (HashMap) fdJsonUtil.parseJson(response);
					Object state=map.get("state");
					// The state is compared with the string 10001, so a non-string value never
					// matches.
					if("10001".equals(state)){
						if("9".equals(taskId)){
							FDSharedPreferencesUtil.save(context, "LoginHalfHour", "isFinish", System.currentTimeMillis()+"");
						}
					}
				}
				});
	}
	private void getParamsData() {
		client_key="YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(context);
		// The token and user id come from the CalreTo preferences; they may be null if nothing
		// was stored.
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}

	
}
