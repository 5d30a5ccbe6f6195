/*
 * Shows an about screen with three buttons: two share a fixed web page link, with a title and a
 * thumbnail, to WeChat, and the third saves a bundled image to external storage and adds it to the
 * gallery. The WeChat API handle is created in initView, which onCreate calls before any click can
 * reach onClick. onClick maps each button id to a share scene or to the save routine. The title
 * bar is set again on every resume.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.OtherUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 关于未寻
 *
 */
public class AboutVsunActivity extends Activity implements View.OnClickListener {

    /**
     * Each button is bound to this activity's onClick in initView, and onClick uses the view id to
     * choose the action.
     */
    private Button btn_save_loading, btn_share_friend, btn_friend;
    /**
     * Set once in initView; shareToWeixin dereferences it, so initView has to run before any share
     * click.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the activity list held statically by BaseApplication.
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_about_vsun);

        initView();
    }

    private void initView() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        btn_share_friend = (Button) findViewById(R.id.btn_share_friend);
        btn_save_loading = (Button) findViewById(R.id.btn_save_loading);
        btn_friend = (Button) findViewById(R.id.btn_friend);

        btn_share_friend.setOnClickListener(this);
        btn_save_loading.setOnClickListener(this);
        btn_friend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        // The title is applied in onResume rather than onCreate, so it is set again each time the
        // screen returns to the front.
        application.setPublicTitle(this, R.string.about_vsun);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_friend:
                // Flag 1 is any value other than 0, so shareToWeixin posts to the timeline scene;
                // flag 0 below sends to a chat session.
                shareToWeixin(1);
                break;
            case R.id.btn_friend:
                shareToWeixin(0);
                break;
            case R.id.btn_save_loading:
                saveImageToGallery(this);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the share_logo drawable as a JPEG under CalreTo on external storage, then adds it
     * to the gallery and reports the path.
     */
    public void saveImageToGallery(Context context) {
        // The drawable is decoded again on every save, so each call writes a fresh JPEG from the
        // bundled resource.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        File appDir = new File(Environment.getExternalStorageDirectory(), "CalreTo");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, e.g. 1700000000000.jpg, so saves made in
        // different milliseconds never overwrite each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100. If opening or writing the file throws, the trace is printed and
            // the method still goes on to the gallery and scanner steps.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Adds the written file to the system image store under fileName. A file that was
            // never written surfaces here as a FileNotFoundException, which is only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The scan broadcast points at the folder URI built from appDir, not at the single file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + appDir)));

        // The path in the toast is built the same way as appDir and fileName, e.g. <external
        // root>/CalreTo/1700000000000.jpg.
        Toast.makeText(context,
                "图片保存到" + Environment.getExternalStorageDirectory() + "/CalreTo/" + fileName,
                Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SimpleDateFormat")
    private void shareToWeixin(int flag) {
        // Without the WeChat app installed, only a toast is shown and no request is built.
        if (!api.isWXAppInstalled()) {
            FDToastUtil.show(this, R.string.no_install_wx);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.share-page.example/PageForExtension.html";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "当你身体不舒服，你会想起谁？微寻，交个医生作朋友。用微寻，医生扎堆来服务您，不信，下载试试吧！";
            msg.description = "";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_iv);
            // The thumbnail drawable is decoded and turned into bytes by OtherUtil before it is
            // attached to the message.
            msg.thumbData = OtherUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds, which gives
            // each request its own id.
            req.transaction = String.valueOf("webpage" + System.currentTimeMillis());
            req.message = msg;
            // Flag 0 selects a chat session and every other value selects the timeline.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            // Hands the finished request to the WeChat app through the API registered in initView.
            api.sendReq(req);
        }
    }
}
