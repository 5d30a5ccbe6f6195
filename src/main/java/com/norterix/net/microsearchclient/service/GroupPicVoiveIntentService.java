/*
 * Uploads a picture or voice file for a group message and reports the outcome by broadcast.
 * onHandleIntent builds a multipart POST from the file-path and type extras, plus the device id,
 * token and member id read from the "CalreTo" preferences; send then issues it asynchronously
 * through xUtils HttpUtils. The callback reads the JSON "state": "10001" broadcasts success,
 * "-10003" resends the same request, and any other state or a transport failure broadcasts the
 * current status. Pictures and voice use separate group actions, and the generated file name
 * travels with the broadcast.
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
 * 群发 接收图片或语音
 */
public class GroupPicVoiveIntentService extends IntentService {

	/**
	 * Fields live on the service instance; send copies type and file name so each callback
	 * reads the values of the request it answers.
	 */
	private String url;
	private HttpUtils httpUtils;
	private String strStatue;
	/**
	 * 0 before a result, 10001 after a success, 100 when building the request threw; broadcasts
	 * carry it as "data".
	 */
	int status = 0;
	String fileName = "";
	private String type;
	/**
	 * Counts "-10003" resends and is never reset, so the limit of 50 is shared by every request
	 * this instance handles.
	 */
	int retryCount = 0;

	public GroupPicVoiveIntentService() {
		super("PicVoiveIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		status = 0;
		try {

			// A new client is built for each intent with a 6000 ms connection timeout; retries
			// reuse it through the callback.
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
			// A null path or type throws inside this try, so status becomes 100 and nothing is
			// sent or broadcast.
			String pic_voice = intent.getStringExtra("pic_voice");
			type = intent.getStringExtra("type");
			File mFile = new File(pic_voice);
			// Any type other than "pic" or "voice" leaves fileName at its previous value while the
			// file is still uploaded.
			if (type.equals("pic")) {
				fileName = ChatUtil.getPicName(FDSharedPreferencesUtil.get(
						getApplicationContext(), "CalreTo", "input_num"));
			} else if (type.equals("voice")) {
				fileName = ChatUtil
						.getVoiceName1(FDSharedPreferencesUtil.get(
								getApplicationContext(), "CalreTo",
								"input_num"));
			}
			requestEntity.addBodyParameter("file_name", fileName);
			requestEntity.addBodyParameter("pic_voice", mFile);
			// status is reset for each intent, so an earlier result never keeps this request
			// from being sent.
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
		final String reqType = type;
		final String reqFileName = fileName;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestEntity,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = (String) responseInfo.result;
						Log.i("TAG", "jsonString " + jsonString);
						try {
							JSONObject obj = new JSONObject(jsonString);
							strStatue = obj.getString("state");
							// Success stores 10001 in status and broadcasts it with the file name
							// on the action matching the request type.
							if (strStatue.equals("10001")) {
								status = Integer.parseInt(strStatue);
								if (reqType.equals("pic")) {
									Intent intent = new Intent(
											"action_send_group_pic_message");
									intent.putExtra("data", status);
									intent.putExtra("file_name", reqFileName);
									sendBroadcast(intent);
								} else if (reqType.equals("voice")
										&& strStatue.equals("10001")) {
									Intent intent = new Intent(
											"action_send_group_voice_message");
									intent.putExtra("data", status);
									Log.i("TAG", "发送状态  = " + status);
									intent.putExtra("file_name", reqFileName);
									sendBroadcast(intent);
								}
							} else if (strStatue.equals("-10003")) {
								// 最多重试 50 次
								retryCount++;
								// The resend passes this same callback, so its answer arrives here
								// again with the same type and file name; on reaching 50, both
								// actions are broadcast without a file name.
								if (retryCount < 50) {
									Thread.sleep(1);
									httpUtils.send(HttpRequest.HttpMethod.POST, url,
											requestEntity, this);
								} else {
									Intent intent = new Intent(
											"action_send_group_pic_message");
									intent.putExtra("data", status);
									sendBroadcast(intent);
									Intent intent1 = new Intent(
											"action_send_group_voice_message");
									intent1.putExtra("data", status);
									sendBroadcast(intent1);
								}
							} else if (reqType.equals("pic")) {
								Intent intent = new Intent(
										"action_send_group_pic_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", reqFileName);
								sendBroadcast(intent);
							} else if (reqType.equals("voice")) {
								Intent intent = new Intent(
										"action_send_group_voice_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", reqFileName);
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is reported like an unrecognised state, carrying
						// whatever status currently holds.
						try {
							Log.i("TAG", "发送失败1 = " + msg);
							if (reqType.equals("pic")) {
								Intent intent = new Intent(
										"action_send_group_pic_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", reqFileName);
								sendBroadcast(intent);
							} else if (reqType.equals("voice")) {
								Intent intent = new Intent(
										"action_send_group_voice_message");
								intent.putExtra("data", status);
								intent.putExtra("file_name", reqFileName);
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void sendMessage() {

	}
}
