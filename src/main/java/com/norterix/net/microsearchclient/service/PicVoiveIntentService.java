/*
 * Uploads a picture or voice file for a one-to-one message and reports the outcome by broadcast.
 * onHandleIntent builds a multipart POST from the file-path and type extras plus the device id,
 * token and member id stored under "CalreTo", and send posts it asynchronously with xUtils
 * HttpUtils. The callback parses the JSON "state": "10001" broadcasts success, "-10003" resends
 * the same request, and other states or transport failures broadcast the current status. Pictures
 * use "action_send_pic_message" and voice uses "action_send_voice_message", each carrying the
 * generated file name.
 */
package com.norterix.net.microsearchclient.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.ChatUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 1对1 接收图片或语音
 */
public class PicVoiveIntentService extends IntentService {

	private String url;
	private HttpUtils httpUtils;
	private String strStatue;
	/**
	 * Holds 0 before a result, 10001 after a success and 100 after an exception while building the
	 * request; sent as "data".
	 */
	int status = 0;
	String fileName = "";
	private String type;
	/**
	 * Counts "-10003" resends across every request this instance handles, since no shown code
	 * resets it.
	 */
	int retryCount = 0;

	public PicVoiveIntentService() {
		super("PicVoiveIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			status = 0;

			// Rebuilt per intent with a 6000 ms connection timeout.
			httpUtils = new HttpUtils(6000);

			url = Interfaces.receivePictureOrVoice;

			RequestParams requestEntity = new RequestParams();
			requestEntity.addBodyParameter("client_key", "YOUR_CLIENT_KEY");
			requestEntity.addBodyParameter("device_id",
					FDOtherUtil.getUUID(getApplicationContext()));
			requestEntity.addBodyParameter("token", FDSharedPreferencesUtil
					.get(getApplicationContext(), "CalreTo", "tokens"));
			requestEntity.addBodyParameter("user_id", FDSharedPreferencesUtil
					.get(getApplicationContext(), "CalreTo", "member_ids"));
			requestEntity.addBodyParameter("user_type", "1");
			// A null path or type throws here, which sets status to 100 and skips the upload and
			// any broadcast.
			String pic_voice = intent.getStringExtra("pic_voice");
			type = intent.getStringExtra("type");
			File mFile = new File(pic_voice);
			// For types other than "pic" and "voice", fileName keeps the value from an earlier
			// request.
			if (type.equals("pic")) {
				fileName = ChatUtil.getPicName(FDSharedPreferencesUtil.get(
						getApplicationContext(), "CalreTo", "input_num"));
			} else if (type.equals("voice")) {
				fileName = ChatUtil.getVoiceName(FDSharedPreferencesUtil.get(
						getApplicationContext(), "CalreTo", "input_num"));
			}
			requestEntity.addBodyParameter("file_name", fileName);
			requestEntity.addBodyParameter("pic_voice", mFile);
			// status is reset for each intent; after an exception this intent sends nothing.
			if (status == 0) {
				send(httpUtils, url, requestEntity);

			}

		} catch (Exception e) {
			status = 100;
			e.printStackTrace();
		}

	}

	private void send(final HttpUtils httpUtils, final String url,
			final RequestParams requestEntity) {
		// The fields are overwritten by the next intent while this request is still in flight, so
		// the callback uses these copies.
		final String sendType = type;
		final String sendFileName = fileName;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestEntity,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = (String) responseInfo.result;
						Log.i("TAG", "jsonString " + jsonString);
						try {
							JSONObject obj = new JSONObject(jsonString);
							strStatue = obj.getString("state");
							// Only "10001" is success; other states besides "-10003" broadcast
							// a failure.
							if (strStatue.equals("10001")) {
								status = Integer.parseInt(strStatue);
								// Success broadcasts status 10001 and the file name on the action
								// that matches the request type.
								if (sendType.equals("pic")) {
									Intent intent = new Intent(
											"action_send_pic_message");
									intent.putExtra("data", status);
									intent.putExtra("file_name", sendFileName);
									sendBroadcast(intent);
								} else if (sendType.equals("voice")
										&& strStatue.equals("10001")) {
									Intent intent = new Intent(
											"action_send_voice_message");
									intent.putExtra("data", status);
									Log.i("TAG", "发送状态  = " + status);
									intent.putExtra("file_name", sendFileName);
									sendBroadcast(intent);
								}
							} else if (strStatue.equals("-10003")) {
								// 最多重试 50 次
								retryCount++;
								// The same callback object is passed again, so the retried answer
								// is handled here with the same type and file name; on reaching
								// 50, both actions are broadcast without a file name.
								if (retryCount < 50) {
									Thread.sleep(1);
									httpUtils.send(HttpRequest.HttpMethod.POST, url,
											requestEntity, this);
								} else {
									Intent intent = new Intent(
											"action_send_pic_message");
									intent.putExtra("data", status);
									sendBroadcast(intent);
									Intent intent1 = new Intent(
											"action_send_voice_message");
									intent1.putExtra("data", status);
									sendBroadcast(intent1);
								}
							} else if (sendType.equals("pic")) {
								Intent intent = new Intent(
										"action_send_pic_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", sendFileName);
								sendBroadcast(intent);
							} else if (sendType.equals("voice")) {
								Intent intent = new Intent(
										"action_send_voice_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", sendFileName);
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure reports on the type's action, with whatever status
						// holds and the file name.
						try {
							Log.i("TAG", "发送失败1 = " + msg);
							if (sendType.equals("pic")) {
								Intent intent = new Intent(
										"action_send_pic_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", sendFileName);
								sendBroadcast(intent);
							} else if (sendType.equals("voice")) {
								Intent intent = new Intent(
										"action_send_voice_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", sendFileName);
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
