/*
 * Lets the user create a circle: pick an avatar from the camera or gallery, crop it, enter a name
 * and introduction, then submit. The crop result is saved to a local file whose path goes into
 * urlpath; submitting validates the inputs and starts uploadImageRunnable on a worker thread. That
 * thread posts a multipart form and leaves the raw reply in resultStr, then messages handler on
 * the main thread. The handler parses the JSON. State "10001" calls createRoom, which creates the
 * XMPP room, stores the group through GroupChatBiz and opens CreateCircleSuccessActivity. State
 * "-10002" sends the user to login.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.smack.XmppLoadThread;
import com.norterix.net.microsearchclient.util.ActionSheetDialog;
import com.norterix.net.microsearchclient.view.MyCircleImageView;
import com.norterix.net.microsearchclient.view.loadwait.SVProgressHUD;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名 CreateCircleActivity
 * @包 com.norterix.net.calreto.operationcircle
 * @desc 创建圈
 */
public class CreateCircleActivity extends Activity {

    private ImageView iv_back, iv_add_circle_head;
    private TextView tv_title;
    private EditText edt_cicle_introduce, edt_cicle_name;
    private Button but_sumbit;
    private MyCircleImageView civ_head;
    private Context mContext;
    /**
     * Shown while the upload runs. It is closed by the handler's success or error status, or by
     * the back key in onKeyDown.
     */
    private SVProgressHUD mSvProgressHUD;
    // 创建圈接口
    private final String imgUrl = Interfaces.createVsunGroup;
    // 获取用户本地上的路径(图片)
    private String urlpath = "";
    // 服务器返回结果
    private String resultStr = "";
    // 生成的群组JID
    private String group_jid = "";
    // 群组ID
    private String vsun_group_id = "";

    /**
     * 使用照相机拍照获取图片
     */
    private static final int REQUESTCODE_TAKE = 1;
    /**
     * 使用相册中的图片
     */
    private static final int REQUESTCODE_PICK = 0;
    /**
     * 剪切图片
     */
    private static final int REQUESTCODE_CUTTING = 2;
    /**
     * 图片名称
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        mContext = this;
        initView();
        mSvProgressHUD = new SVProgressHUD(this);
    }

    private void initView() {

        // 返回键
        View view = findViewById(R.id.create_circle_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back_public_title);
        tv_title = (TextView) view.findViewById(R.id.tv_back_public_title);
        tv_title.setText("创建圈");
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        civ_head = (MyCircleImageView) findViewById(R.id.civ_circle_head);

        iv_add_circle_head = (ImageView) findViewById(R.id.iv_add_circle_head);
        iv_add_circle_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                // getCurrentFocus can be null when no view has focus, and calling getWindowToken
                // on it would throw, so both checks are needed before hiding the keyboard.
                if (isOpen && CreateCircleActivity.this.getCurrentFocus() != null) { // 如果开启
                    imm.hideSoftInputFromWindow(CreateCircleActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
                }

                // Each sheet item starts an activity for result with its own request code, and
                // onActivityResult switches on that code to decide the next step.
                new ActionSheetDialog(CreateCircleActivity.this).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 用来打开相机的Intent
                                // The camera writes the full image to this fixed file on external
                                // storage rather than into the result intent, so onActivityResult
                                // rebuilds the same path to find it.
                                intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile((new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME))) // 设置一个Uri

                                );
                                startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
                            }
                        }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                // The gallery returns the chosen image as a content Uri in the
                                // result intent's data, which onActivityResult hands to the crop
                                // step.
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
                            }
                        }).show();
            }
        });

        // 群组标签
        edt_cicle_introduce = (EditText) findViewById(R.id.edt_cicle_introduce);
        edt_cicle_name = (EditText) findViewById(R.id.edt_cicle_name);
        // 提交生成群组
        but_sumbit = (Button) findViewById(R.id.but_sumbit);
        but_sumbit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createCircleGroup();
            }
        });
    }

    /**
     * @desc 点击创建群组的方法进行一系列的判断;
     */
    protected void createCircleGroup() {
        // Checks run in order and the first failure shows its toast and stops. For example, a
        // 16-character name is rejected, and an introduction of 14 characters fails the range
        // check while 15 or 50 pass. Lengths are taken before trimming, though the upload sends
        // trimmed text.
        if (TextUtils.isEmpty(edt_cicle_name.getText().toString())) {
            Toast.makeText(this, "圈名不能为空", Toast.LENGTH_SHORT).show();

        } else if (edt_cicle_name.getText().toString().length() > 15) {
            Toast.makeText(this, "圈名不能超过15字", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(edt_cicle_introduce.getText().toString())) {
            Toast.makeText(this, "圈介绍不能为空", Toast.LENGTH_SHORT).show();
        } else if (edt_cicle_introduce.getText().toString().length() < 15 || edt_cicle_introduce.getText().toString().length() > 50) {
            Toast.makeText(this, "圈介绍需要在15-50字之间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(urlpath)) {
            Toast.makeText(this, "请上传圈头像", Toast.LENGTH_SHORT).show();
        } else {
            mSvProgressHUD.showWithStatus("正在创建...");
            // The HTTP request runs off the main thread, and its result comes back only through
            // handler.
            new Thread(uploadImageRunnable).start();
        }

    }

    /**
     * @desc 拍照、相册选择及裁剪完成后在这里接收其返回来的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera does not reach startPhotoZoom, since the fixed file may be missing or
        // left over from an earlier shot.
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取
                try {
                    // A cancelled gallery pick returns a null intent, so data.getData() throws
                    // NullPointerException, which is caught here and nothing else happens.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();// 用户点击取消操作
                }
                break;
            case REQUESTCODE_TAKE:// 调用相机拍照
                if (resultCode == RESULT_OK) {
                    // Same path as the EXTRA_OUTPUT given to the camera intent.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case REQUESTCODE_CUTTING:// 取得裁剪后的图片
                // A cancelled crop returns no intent, and then the avatar and urlpath keep their
                // previous values.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片 2
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * 获取上传头像的方法 3
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // 取得裁剪后的图片做显示
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);
            // 全路径
            urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);
            civ_head.setImageDrawable(drawable);
        }
    }

    /**
     * @desc 发起创建圈请求的方法 4
     */
    Runnable uploadImageRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> textParams = new HashMap<String, String>();
            Map<String, File> fileparams = new HashMap<String, File>();
            // Cleared first, so a reply left from an earlier attempt is never parsed as this
            // attempt's result.
            resultStr = "";
            try {
                // 创建一个URL对象
                URL url = new URL(imgUrl);
                // 利用时间年月日时分秒加用户的唯一id+随机数 生成一个群Id，
                String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                String user_id = FDSharedPreferencesUtil.get(CreateCircleActivity.this, "CalreTo",
                        "member_ids");
                // Math.random() is in [0, 1), so num is 0 to 99 and adds one or two digits.
                int num = (int) (Math.random() * 100);
                // The JID is a 14-digit timestamp, then the stored member id, then num. With
                // member id "57" and num 8, it is the timestamp followed by "578".
                group_jid = time + user_id + num;

                // 添加请求参数
                // 客户号
                textParams.put("client_key", "YOUR_CLIENT_KEY");
                // 设备ID
                textParams.put("device_id", FDOtherUtil.getUUID(CreateCircleActivity.this));
                // ShareToken
                textParams.put("token", FDSharedPreferencesUtil.get(CreateCircleActivity.this, "CalreTo",
                        "tokens"));
                // 群名称
                textParams.put("group_name", edt_cicle_name.getText().toString().trim());
                // 团体当前操作用户id
                textParams.put("user_id", FDSharedPreferencesUtil.get(CreateCircleActivity.this, "CalreTo",
                        "member_ids"));
                // 群组jid
                textParams.put("group_jid", group_jid);
                // 创建来源
                textParams.put("source", "2");
                // 群描述
                textParams.put("group_introduction", edt_cicle_introduce.getText().toString().trim());
                // 要上传的文件
                File file = new File(urlpath);
                // The avatar is sent under the form field name head_portrait.
                fileparams.put("head_portrait", file);

                // 创建一个HttpURLConnection对象
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, at 5000 ms; reading the response has no timeout
                // set here.
                conn.setConnectTimeout(5000);
                // 允许对外输出
                conn.setDoOutput(true);
                // POST方式
                conn.setRequestMethod("POST");
                // 不使用缓存
                conn.setUseCaches(false);
                // 设置编码格式
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ser-Agent", "Fiddler");
                // 设置contentType
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                OutputStream os = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(os);
                // Text fields are written first, then the file part, then the closing marker. The
                // boundary declared in Content-Type has to be the one these NetUtil writers use.
                NetUtil.writeStringParams(textParams, ds);
                NetUtil.writeFileParams(fileparams, ds);
                NetUtil.paramsEnd(ds);

                // 对外输出完成
                os.close();
                // 获取服务器端的相应
                int code = conn.getResponseCode();
                // On any status other than 200, or on an exception, resultStr stays empty, so the
                // handler reports a failure.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    // resultStr is written on the worker thread and read by handler only after the
                    // message below is sent, which orders the two accesses.
                    resultStr = NetUtil.readString(is);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 向handler发送一个标志让主线程执行更新的操作
            handler.sendEmptyMessage(0);
        }
    };

    // 处理创建结果
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The upload thread only sends what 0, so any other value is ignored.
            switch (msg.what) {
                case 0:
                    try {
                        // An empty or non-JSON resultStr throws JSONException, which shows the
                        // failure in the progress HUD.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // 为10001成功，创建服务中的群组
                        if ("10001".equals(jsonObject.optString("state"))) {
                            // Stored before createRoom because the room callback passes
                            // vsun_group_id to the database and to the next screen.
                            vsun_group_id = jsonObject.optString("vsun_group_id");
                            createRoom();
                        } else if ("-10002".equals(jsonObject.optString("state"))) {
                            // 需要重新登录
                            FDToastUtil.show(mContext, R.string.relogin);
                            // For "-10002" the HUD is not updated; the screen goes to login and
                            // closes.
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        } else {
                            mSvProgressHUD.showErrorWithStatus("创建失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mSvProgressHUD.showErrorWithStatus("创建失败");
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * @desc 创建服务中的群组
     */
    private void createRoom() {
        new XmppLoadThread(CreateCircleActivity.this) {
            @Override
            protected Object load() {
                // The room is named with the group_jid that was sent to the server, so the XMPP
                // room and the server record share one identifier.
                return XmppConnection.getInstance().createRoom(group_jid, CreateCircleActivity.this);
            }

            @Override
            protected void result(Object object) {
                // Any non-null object counts as a created room; null shows the failure status.
                if (object != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // 群名称
                    map.put("group_name", edt_cicle_name.getText().toString());
                    // 群jid
                    map.put("group_jid", group_jid);
                    // 群id
                    map.put("vsun_group_id", "");
                    // 加入群时间
                    map.put("join_time", System.currentTimeMillis() + "");
                    // 群头像
                    map.put("head_portrait_thumb", "");
                    // 是否是管理员
                    map.put("is_admin", "");
                    // 群人数
                    map.put("user_count", "");
                    // 人的id
                    map.put("user_id", "");
                    // 将数据保存到数据库
                    GroupChatBiz groupChatBiz = new GroupChatBiz();
                    // The map's vsun_group_id entry is empty, and the real id is passed as a
                    // separate argument.
                    groupChatBiz.createOtherSingleJoinGroup(CreateCircleActivity.this, map, vsun_group_id);

                    // 将数据传到创建成功的页面;
                    Intent intent = new Intent(mContext, CreateCircleSuccessActivity.class);
                    // The key "groud_jid" is spelled exactly as CreateCircleSuccessActivity reads
                    // it, so the two must be changed together.
                    intent.putExtra("groud_jid", group_jid);
                    intent.putExtra("vsun_group_id", vsun_group_id);
                    intent.putExtra("urlpath", urlpath);
                    intent.putExtra("group_name", edt_cicle_name.getText().toString().trim());
                    // The success status is shown, then the next screen starts and this one
                    // finishes, so the user cannot come back to submit twice.
                    mSvProgressHUD.showSuccessWithStatus("创建成功");
                    startActivity(intent);
                    finish();
                } else {
                    // 创建失败
                    mSvProgressHUD.showErrorWithStatus("创建失败");
                }
            }
        };
    }

    /**
     * 将SVProgresHUD隐藏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This branch applies only to the first, non-repeated back press while the HUD is visible;
        // otherwise default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mSvProgressHUD.isShowing()) {
            // 监听物理返回键按下事件
            mSvProgressHUD.dismiss();
            // Only messages already queued are removed. A result the upload thread posts later is
            // still delivered to handler.
            handler.removeCallbacksAndMessages(null);
            // super is skipped, so this press closes the HUD instead of taking the default back
            // handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
