/*
 * Runs as a background service that keeps posting to the message endpoint while the network is up.
 * It acknowledges each returned batch through a callback request, then stores the messages and
 * broadcasts each new row. onStartCommand gives the polling Runnable to a single-thread executor,
 * and its loop runs until that executor shuts down. Each pass calls getMessage, which passes the
 * reply text to dealMessage, which in turn calls backMessage and then addMessages. onDestroy shuts
 * the executor down and starts the service again.
 */
package com.norterix.net.microsearchclient.chat;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDNetUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.IOUtils;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 轮询接口获取最新消息
 */
public class MessageService extends Service {
	/**
	 * Both timeouts apply to each poll request: 30 000 ms to connect and 30 000 ms waiting for
	 * data.
	 */
	private static final int REQUEST_TIMEOUT = 30 * 1000;// 设置等待数据超时时间 30秒
	private static final int SO_TIMEOUT = 30 * 1000;
	/**
	 * Pause in milliseconds after a failed poll or a rejected reply; 20 * 1000 gives 20 seconds.
	 */
	private static final int ERROR_SLEEP_TIME = 20 * 1000;
    /**
     * Client of the latest poll; getMessage shuts down its connection manager before replacing it.
     */
    HttpClient getClient;
    /**
     * A single worker thread, so only one polling loop runs at a time; its shutdown state is also
     * the loop's stop condition.
     */
    ExecutorService executorService;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through startService.
		return null;
	}

    ChatDBUtil dbUtil;
    BaseApplication baseApplication;

	@Override
	public void onCreate() {
		super.onCreate();
        dbUtil = ChatDBUtil.getInstance(this);
        executorService = Executors.newSingleThreadExecutor();
        baseApplication=(BaseApplication)getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start submits the same Runnable. While the first loop runs, later submissions wait
		// in the queue, and shutdownNow discards them.
		executorService.submit(getMessageThread);
		// Asks the system to recreate the service with the last Intent if the process is killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts the worker and makes isShutdown return true, which ends the polling loop.
		executorService.shutdownNow();
		Intent intent = new Intent(this,MessageService.class);
		// Starts the service again right after it is destroyed, marking the Intent with flag =
		// "re".
		intent.putExtra("flag", "re");
		startService(intent);
	}

	/**
	 * 获取轮询消息
	 */
	private Thread getMessageThread = new Thread() {
		public void run() {
			// The loop runs until the executor is shut down, polling again after each poll.
			while (!executorService.isShutdown()) {
				// When FDNetUtil.isConn is false, the loop waits 10 seconds and checks again
				// instead of posting.
				if(FDNetUtil.isConn(MessageService.this))
				{
					getMessage();

				}else{
                    Log.d("hh","ERROR_SLEEP_TIME 10000");
					try {
						Thread.sleep(10*1000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
	};
	public void getMessage() {
		// Builds a fresh POST on each call, reading the form fields from shared preferences each
		// time, so a changed login is picked up on the next poll.
		HttpPost getrequest = new HttpPost(Interfaces.user_get_message);
		getrequest.getParams().getParameter("true");
		BasicHttpParams bHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(bHttpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(bHttpParams, SO_TIMEOUT);
        // Releases the previous poll's connections before the new client is created below.
        if(getClient!=null){
            getClient.getConnectionManager().shutdown();
        }
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		// The value is concatenated with an empty string, so a null member id is sent as the text
		// "null".
		nvps.add(new BasicNameValuePair("member_id",FDSharedPreferencesUtil.get(this,"CalreTo","member_ids")+""));
		nvps.add(new BasicNameValuePair("token", FDSharedPreferencesUtil.get(this,"CalreTo","tokens")));
		nvps.add(new BasicNameValuePair("device_id", FDOtherUtil.getUUID(this)));
		nvps.add(new BasicNameValuePair("client_key", "YOUR_CLIENT_KEY"));
		Log.d("hh", "轮询请求数据：："+nvps.get(0));
		InputStream is = null;
		BufferedReader br = null;
		try {
			// Any exception in the request or parsing is swallowed, so a failed poll waits 20
			// seconds, then returns and the loop polls again.
			getrequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			getClient = new DefaultHttpClient(bHttpParams);
			HttpResponse getresponse = getClient.execute(getrequest);
			// Any status other than 200 returns at once without a pause, so the loop polls again
			// immediately.
			if (getresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = getresponse.getEntity();
				is = he.getContent();
				br = new BufferedReader(new InputStreamReader(is));

				// Lines are joined without separators, so the reply loses its line breaks.
				String getrResponse = "";
				String line = null;
				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					} else {
						getrResponse += line;
					}
				}
				// dealMessage returns -1 for a rejected state and 1 otherwise. Its own exceptions,
				// such as a missing state key, reach the catch below and also cause the 20-second
				// pause.
				int ret = dealMessage(getrResponse);
                if(ret<0){
                    Log.d("hh", "ERROR_SLEEP_TIME");
                    Thread.sleep(ERROR_SLEEP_TIME);
                }

			}
		} catch (Exception e) {
			try {
				Thread.sleep(ERROR_SLEEP_TIME);
			} catch (InterruptedException ie) {
			}
		}finally {
            // Closes the stream and reader after every attempt, whether it succeeded or failed.
            IOUtils.close(is,br);
        }
	}

	/**
	 *
	 * @param message
	 *            轮询接口返回消息
	 * @return -1 轮询失败  1  轮询成功
	 */
	public int dealMessage(String message) {
		FDJsonUtil fdJsonUtil = new FDJsonUtil();
		HashMap<String, Object> map = (HashMap<String, Object>) fdJsonUtil.parseJson(message);
		// Throws NullPointerException if the reply has no state key; getMessage catches it.
		String state = map.get("state").toString();
        int ret=-1;
		// For example, state 10001 passes, while -10001 also contains 10001 but is rejected, so
		// the method returns -1.
		if (state.contains("10001")&&!state.contains("-10001")) {
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("msg");
            // Starts as success, so an empty msg list skips the callback request and counts as
            // acknowledged.
            String backMessageState="10001";
            if (list != null && list.size() > 0) {
                backMessageState=backMessage(list);
			}
            // Messages are stored only when the callback reply text is exactly 10001; otherwise
            // they are not stored, yet ret is still 1.
            if("10001".equals(backMessageState))
            {
                Log.d("hh","回调成功");
                addMessages(list);
            }
            // A successful state means the caller does not pause, even when the callback failed.
            ret=1;
		}
        return ret;
	}

    /**
     * 回调 接口
     * @param msg_list
     *            上一个轮询接口获取的消息集合
     * @return 回调接口状态
     */
    public String backMessage(ArrayList<HashMap<String, Object>> msg_list) {

        // Acknowledges a batch by posting all its msg_id and type values, as two comma-joined
        // lists, to the callback endpoint, and returns the raw reply text.
        FDNetUtil fdNetUtil = new FDNetUtil();
        String url = Interfaces.user_callback;
        String device_id ="";
        StringBuffer msg_id_stbf = new StringBuffer("");
        StringBuffer msg_type_stbf = new StringBuffer("");
        // device_id stays empty when no UUID is available.
        if(FDOtherUtil.getUUID(this)!=null){
            device_id =FDOtherUtil.getUUID(this);
        }
        String token = FDSharedPreferencesUtil.get(this,"CalreTo","tokens");
        String member_id =FDSharedPreferencesUtil.get(this,"CalreTo","member_ids");
        // Messages with msg_id 7 and 9 and type 1 and 2 give "7,9" and "1,2", with no trailing
        // comma. A missing msg_id or type throws NullPointerException.
        for (int i = 0; i < msg_list.size(); i++) {
            String msg_id = msg_list.get(i).get("msg_id").toString();
            String type = msg_list.get(i).get("type").toString();
            msg_id_stbf.append(msg_id);
            msg_type_stbf.append(type);
            if (i != msg_list.size() - 1) {
                msg_id_stbf.append(",");
                msg_type_stbf.append(",");
            }
        }
        // keys and values are parallel arrays in which each index pairs a form field with its
        // value, so both must keep the same order and length.
        String[] keys = new String[]{ "client_key","device_id", "token", "member_id", "msg_id", "msg_type" };
        String[] values = new String[] {"YOUR_CLIENT_KEY", device_id, token, member_id, msg_id_stbf.toString(), msg_type_stbf.toString() };
        // Waits up to 15 * 1000 ms for the callback reply.
        String backStr = fdNetUtil.postDataForString(this, keys, values, url, 15 * 1000, null);
        for (int i = 0; i < values.length; i++) {
            // The token is masked in the log; every other field is written as it is.
            Log.d("hg",keys[i]+":::"+("token".equals(keys[i]) ? "***" : values[i]));
        }
        return  backStr;
    }



    // 解析消息数据并存入数据库 并发送广播
    void addMessages(ArrayList<HashMap<String, Object>> msg_list) {
        // The result is not used.
        isRunningForeground(getApplicationContext());
        String pic = "";
        String title = "";
        String doc_head = "";
        String member_id ="";
        // member_id stays empty when the preference is absent, and every stored row is tagged with
        // it.
        if(FDSharedPreferencesUtil.get(this,"CalreTo","member_ids")!=null){
            member_id = FDSharedPreferencesUtil.get(this,"CalreTo","member_ids");
        }
        for (int i = 0; i < msg_list.size(); i++) {
            HashMap<String  , Object> cv = new HashMap<String, Object>();
            StringBuffer stringBufferPic = new StringBuffer("");
            // Joins the pics list with commas, so [a.jpg, b.jpg] becomes "a.jpg,b.jpg"; an absent
            // or empty list leaves the pic column empty.
            if (msg_list.get(i).get("pics") != null) {
                ArrayList<String> stringList = (ArrayList<String>) msg_list.get(i).get("pics");
                if (stringList.size() > 0) {
                    for (int j = 0; j < stringList.size(); j++) {
                        pic = stringList.get(j);
                        stringBufferPic.append(pic);
                        if (j != stringList.size() - 1) {
                            stringBufferPic.append(",");
                        }
                    }
                }
            }

           if (msg_list.get(i).get("title")!=null) {
                title = msg_list.get(i).get("title").toString();
            }
            if(msg_list.get(i).get("doc_head_thumbnail")!=null){
                doc_head = msg_list.get(i).get("doc_head_thumbnail").toString();
            }
            // doc_name is concatenated with an empty string, so a missing value is stored as
            // "null", unlike the fields below that go through getNull.
            cv.put("doc_name", msg_list.get(i).get("doc_name") + "");
            cv.put("doc_head", doc_head);
            cv.put("member_id", member_id);
            // msg_id and msg_type call toString first, so these fields must be present or the
            // method throws.
            cv.put("msg_id", getNull(msg_list.get(i).get("msg_id").toString(), ""));
            cv.put("admin_id", getNull(msg_list.get(i).get("admin_id"), ""));
            cv.put("doc_id", getNull(msg_list.get(i).get("doc_id"), ""));
            cv.put("doc_type", getNull(msg_list.get(i).get("doc_type"), ""));
            // For msg_type 1 or 4 with an empty doc_type, the message's admin_id is saved to
            // preferences, replacing the last saved one.
            if(getNull(msg_list.get(i).get("msg_type").toString(), "").equals("1")||getNull(msg_list.get(i).get("msg_type").toString(), "").equals("4")){
                if(getNull(msg_list.get(i).get("doc_type"), "").equals(""))
                FDSharedPreferencesUtil.save(this,"CalreTo","admin_id",getNull(msg_list.get(i).get("admin_id"), ""));

            }
            cv.put("msg_type", getNull(msg_list.get(i).get("msg_type"), ""));
            cv.put("message", getNull(msg_list.get(i).get("message"), ""));
            cv.put("pic", getNull(stringBufferPic, ""));
            cv.put("title", getNull(title, ""));
            cv.put("state", "0");
            cv.put("who", "2");
            Log.d("hh","添加消息：："+cv);
            // A row id above zero means the insert succeeded. Only then is the id added to the
            // map, the update broadcast sent and the app's message count refreshed.
            long rowid = dbUtil.addMessage(cv);
            if(rowid>0){
                cv.put("id",rowid);
                // Receivers of br_action_update get the message's doc_id and the full column map,
                // including its new row id.
                Intent intent=new Intent("br_action_update");
                intent.putExtra("doc_id",msg_list.get(i).get("doc_id")+"");
                intent.putExtra("map",cv);
                Log.d("hh","发送广播：：："+cv);
                sendBroadcast(intent);
                baseApplication.updateCountMessage();
            }

        }
    }
    /**
     * Returns the object's toString, or the default when it is null; getNull(null, "") gives "",
     * and a StringBuffer gives its contents.
     */
    String getNull(Object object, String defaultContent) {
        return object != null ? object.toString() : defaultContent;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package,
     * and returns true only when they match.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task, if there is one, to see if this app is in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

}
