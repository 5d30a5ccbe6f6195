/*
 * Sends one chat message, either text or a picture, to the server on a background thread and
 * reports the result to a listener. Each send call starts a new thread that builds a SendMessage,
 * and its constructor at once runs a blocking multipart POST. The endpoint is chosen by doc_type,
 * and the response body is scanned for result codes. On success the chat database marks the
 * message as sent and the listener gets state 2. On failure the row is marked unsent and the
 * listener gets state 3. The member id and token are read from shared preferences once, in the
 * constructor, and reused for every send.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.util.Log;

import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBConstant.MessageState;
import com.norterix.net.microsearchclient.db.ChatDBUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendMessageUtil1 {

	int position;
	int state;
	String member_id;
	String token;
	String key;
	private ChatDBUtil dbUtil;

	Context context;
	BaseApplication baseApplication;
	public SendMessageListener sendMessageListener;

	/**
	 * The member id and token come from the "CalreTo" preferences at this moment, so a later login
	 * change is not seen by this instance. dbUtil is the shared ChatDBUtil instance.
	 */
	public SendMessageUtil1(Context context, SendMessageListener sendMessageListener, BaseApplication baseApplication) {
		this.sendMessageListener = sendMessageListener;
		this.context = context;
		this.baseApplication = baseApplication;
		dbUtil = ChatDBUtil.getInstance(context);
		member_id = FDSharedPreferencesUtil.get(context, "CalreTo","member_ids");
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		key = "YOUR_CLIENT_KEY";
	}

	/**
	 * Returns at once, and the request runs on a new thread. Type 1 sends mesaage as the plain
	 * "message" form field. position is passed back unchanged to the listener so the caller can
	 * find the row in its list.
	 */
	public void sendTextMessage(final String to_member_id, final String mesaage, final long message_id,
			final int position, final String doc_type, final String msg_type, final String admin_id) {
		new Thread() {

			public void run() {
				new SendMessage(1, to_member_id, mesaage, message_id, position, doc_type, msg_type, admin_id);
			}

		}.start();

	}

	/**
	 * Type 2 treats pic as a local file path and uploads that file as the "pic" part.
	 */
	public void sendPicMessage(final String to_member_id, final String pic, final long message_id, final int position,
			final String doc_type, final String msg_type, final String admin_id) {
		new Thread() {

			public void run() {
				super.run();
				new SendMessage(2, to_member_id, pic, message_id, position, doc_type, msg_type, admin_id);
			}

		}.start();
	}

	/**
	 * All the work happens inside the constructor. Creating an instance performs the whole
	 * blocking send, and the object is not kept afterwards.
	 */
	private class SendMessage {

		String to_member_id;
		int type;
		String message;
		long message_id;
		int position;
		String doc_type;
		String msg_type;

		public SendMessage(int type, String to_member_id, String message, long message_id, int position,
				String doc_type, String msg_type, String admin_id) {
			// to_member_id 如果当前是客服，该值为用户，如果当前是用户，该值为客服
			this.type = type;
			this.to_member_id = to_member_id;
			this.message = message;
			this.message_id = message_id;
			this.position = position;
			this.doc_type = doc_type;
			this.msg_type = msg_type;
			sendMessage(type, to_member_id, message, message_id, doc_type, admin_id);
		}

		private void sendMessage(int type, String to_member_id, String message, long message_id, String doc_type,
				String admin_id) {

			// 3 is the failure code given to the listener when the status is not 200 or an
			// exception is thrown before the body is handled.
			int state = 3;

			try {
				String url;
				// The constant is on the left of equals, so a null doc_type does not throw. "2"
				// selects the doc endpoint, "1" the reg endpoint, and any other value, null
				// included, the admin endpoint.
				if ("2".equals(doc_type)) {
					url = Interfaces.user_advice_doc;
				} else if ("1".equals(doc_type)) {
					url = Interfaces.user_advice_reg;
				} else {
					url = Interfaces.user_advice_admin;
				}
				HttpPost httpRequest = new HttpPost(url);
				MultipartEntity reqEntity = new MultipartEntity();

				Log.d("hh", "消息：：" + message + ",type::" + type);
				// Any type other than 1 is handled as a picture. An empty path adds no file part,
				// but the rest of the request is still sent.
				if (type == 1) {
					reqEntity.addPart("message", new StringBody(message));
				} else if (!message.equals("")) {
					File mFile = new File(message);
					FileBody file = new FileBody(mFile);
					reqEntity.addPart("pic", file);
				}
				reqEntity.addPart("member_id", new StringBody(member_id));

				// 非客服接口时带上对方id
				if (!url.equals(Interfaces.user_advice_admin)) {
					reqEntity.addPart("doc_id", new StringBody(to_member_id));
				}
				reqEntity.addPart("admin_id", new StringBody(admin_id));
				reqEntity.addPart("token", new StringBody(token));
				reqEntity.addPart("device_id", new StringBody(FDOtherUtil.getUUID(context)));
				reqEntity.addPart("client_key", new StringBody(key));

				Log.d("hh", "发送消息请求数据url：：" + url);
				Log.d("hh", "发送消息请求数据：：" + member_id + ",doc_id::" + to_member_id + ",doc_type::" + doc_type
						+ ",admin_id::" + admin_id);

				httpRequest.setEntity(reqEntity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// The body is read only for HTTP 200. Any other status marks the row unsent
				// without looking at the body.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = httpResponse.getEntity();
					InputStream is = null;
					BufferedReader br = null;
					try {
						is = he.getContent();
						br = new BufferedReader(new InputStreamReader(is));
						String str = "";
						String temp = "";
						// readLine drops line breaks, so a multi-line body is joined into one
						// string before the code check.
						while ((temp = br.readLine()) != null) {
							str += temp;
						}
						Debug.Log(str);
						messageUtil(str, position);
						return;
					} finally {
						if (is != null)
							is.close();
						if (br != null)
							br.close();
					}
				} else {
					// The same failure handling as the catch below: the row is set to UNSEND_STATE
					// for this sender and msg_type, then the listener gets 3.
					dbUtil.updateMessageState(MessageState.UNSEND_STATE, member_id, String.valueOf(message_id),
							msg_type);
					sendMessageListener.sendMessageFinish(message_id, position, state);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dbUtil.updateMessageState(MessageState.UNSEND_STATE, member_id, String.valueOf(message_id), msg_type);
				sendMessageListener.sendMessageFinish(message_id, position, state);
			}

		}

		/**
		 * 发送消息结束后对服务器返回的信息的操作
		 * 
		 * @param result
		 * @param position
		 *            消息在listview中的位置
		 */
		public void messageUtil(String result, int position) {

			try {
				// Response text containing "10001" counts as success; the check is a substring
				// match, so "-10001" is excluded explicitly and treated as a failure.
				if (result.contains("10001") && !result.contains("-10001")) {
					dbUtil.updateMessageState(MessageState.SEND_STATE, member_id, String.valueOf(message_id), msg_type);
					sendMessageListener.sendMessageFinish(message_id, position, 2);
				} else if (result.contains("-10004")) {
					FDToastUtil.show(context, "当前没有客服在线，请稍后重试");
				} else {
					dbUtil.updateMessageState(MessageState.UNSEND_STATE, member_id, String.valueOf(message_id),
							msg_type);
					sendMessageListener.sendMessageFinish(message_id, position, 3);
				}

			} catch (Exception e) {
				dbUtil.updateMessageState(MessageState.UNSEND_STATE, member_id, String.valueOf(message_id), msg_type);
				sendMessageListener.sendMessageFinish(message_id, position, 3);
				e.printStackTrace();
			}

		}

	}

	/**
	 * sendState is 2 for sent and 3 for failed. The callback runs on the worker thread, not the UI
	 * thread.
	 */
	public interface SendMessageListener {
		void sendMessageFinish(long message_id, int position, int sendState);
	}

}
