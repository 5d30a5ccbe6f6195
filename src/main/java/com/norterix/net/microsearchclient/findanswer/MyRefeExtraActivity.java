/*
 * Shows one question with its reply and lets the user open a chat or the responder's profile. All
 * content comes from the launching intent: a parcelable ReplyDetail under detail, the question
 * text under message, and the member portrait URL under portrait_thumb. mDetail.isAdvice decides
 * whether the responder is shown and opened as a doctor ("1") or as a hospital.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class MyRefeExtraActivity extends Activity implements
        View.OnClickListener {
    public static final String EXTRA_MESSAGE = "message";
    String mMessage;
    String account;
    String Reply;
    String doctorHead;
    String hospitalName;
    String portrait_thumb;
    Intent intent;
    TextView from_msg;
    TextView to_msg;
    TextView refer_name;
    private ReplyDetail mDetail;
    String doctorName;
    String doctorType;
    ImageView doc_head;
    String logo;
    String docId;
    Button btn;
    FDImageLoader fdImageLoader;
    ImageView iv_member_head;
    String hos_id;
    String hospitalContent;
    String hos_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_extra_referagen);
        // getI fills account, which is used only when starting the chat; detail and message are
        // read again just below.
        getI();
        // The shared loader is configured here, before its first displayImage call.
        fdImageLoader = FDImageLoader.getInstance(this);
        fdImageLoader.setImageSubDirInSDCard("CalreTo");
        fdImageLoader.setImageUpperLimitPix(1000);
        Intent intent = getIntent();

        mMessage = intent.getStringExtra(EXTRA_MESSAGE);
        // mDetail, its isAdvice and its replyContent must all be non-null, since onCreate and
        // copyInfor dereference them without checks. The message extra must also be present for
        // copyInfor.
        mDetail = intent.getParcelableExtra("detail");

        portrait_thumb = intent.getStringExtra("portrait_thumb");
        doc_head = (ImageView) findViewById(R.id.tooth_doctor_head_iv);
        doc_head.setOnClickListener(this);
        from_msg = (TextView) findViewById(R.id.tooth_to_message_tv);
        to_msg = (TextView) findViewById(R.id.tooth_from_message_tv);
        refer_name = (TextView) findViewById(R.id.tv_tooth_name);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        btn.setBackgroundDrawable(BitmapUtil.newSelector(this,
                btn.getBackground()));

        iv_member_head = (ImageView) findViewById(R.id.iv_member_head);
        String head_pic = (String) FDSharedPreferencesUtil.get(this,
                "CalreTo", "member_head_thumbnail");

        fdImageLoader.displayImage(portrait_thumb, iv_member_head);
        String id = getIntent().getStringExtra("id");
        System.out.println(id + "");
        // For a doctor the header shows doctorHead and doctorName. For a hospital it shows the
        // logo, and the name line shows doctorName when docId is positive, else hospitalName; a
        // docId of 0, for example, shows the hospital name.
        if (mDetail.isAdvice.equals("1")) {
            // An empty or null image URL is skipped, so the layout's default image stays in place.
            if (!TextUtils.isEmpty(mDetail.doctorHead)) {
                fdImageLoader.displayImage(mDetail.doctorHead, doc_head);
            }
            refer_name.setText(mDetail.doctorName);
        } else {
            if (!TextUtils.isEmpty(mDetail.logo)) {
                fdImageLoader.displayImage(mDetail.logo, doc_head);
            }
            if (mDetail.docId > 0) {
                refer_name.setText(mDetail.doctorName);
            } else {
                refer_name.setText(mDetail.hospitalName);
            }
        }
        copyInfor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 自定义title
        BaseApplication baseApplication = (BaseApplication) getApplication();
        baseApplication.setPublicTitle(this, "问题详情");
    }


    private void getI() {
        account = getIntent().getStringExtra("account");
        mDetail = getIntent().getParcelableExtra("detail");
        mMessage = getIntent().getStringExtra("message");
    }

    public void copyInfor() {
        // Both texts are trimmed of surrounding whitespace before display.
        to_msg.setText(mDetail.replyContent.toString().trim());
        from_msg.setText(mMessage.toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Unless the stored loging flag equals "true", the user is sent to login instead
                // of the chat.
                if ("true".equals(FDSharedPreferencesUtil.get(
                        MyRefeExtraActivity.this, "CalreTo", "loging"))) {
                    // Both branches start the same chat screen with the same detail and account
                    // extras.
                    if (mDetail.isAdvice.equals("1")) {
                        intent = new Intent(MyRefeExtraActivity.this,
                                ChatWithDoctorActivity.class);
                        intent.putExtra("detail", mDetail);
                        intent.putExtra("account", account);
                        startActivity(intent);

                    } else {
                        intent = new Intent(MyRefeExtraActivity.this,
                                ChatWithDoctorActivity.class);
                        intent.putExtra("detail", mDetail);
                        intent.putExtra("account", account);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(MyRefeExtraActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tooth_doctor_head_iv:
                if (mDetail.isAdvice.equals("1")) {// 1医生 0医院
                    intent = new Intent(MyRefeExtraActivity.this,
                            DoctorInformationActivity.class);
                    intent.putExtra("detail", mDetail);
                    startActivity(intent);
                } else {
                    Intent intents = new Intent(MyRefeExtraActivity.this,
                            HospitalDetailActivity.class);
                    // The hospital id is converted to text by concatenation with "" before being
                    // sent under hospital_id.
                    intents.putExtra("hospital_id", mDetail.hospitalId + "");
                    startActivity(intents);
                }
                break;
        }
    }
}
