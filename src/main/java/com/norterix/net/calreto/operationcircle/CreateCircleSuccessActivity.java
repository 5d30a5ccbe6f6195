/*
 * Shows the circle that was just created and loads its member list from the server. The JID, group
 * id, avatar path and name come from the launching intent; the avatar and name are shown at once
 * from those values. refreshContact then asks NetManagement for the group card, and the result
 * arrives in handler as what 2002 (data) or 2003 (error). A non-empty member list fills the
 * number, the avatar thumbnail and the grid, and otherwise the LoadFailLayout shows failure and
 * offers a reload. The chat button sends these values to SpeechActivity.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.group.chat.ExpandGridView;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.MyCircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateCircleSuccessActivity extends Activity {

    private ImageView iv_back;
    private TextView tv_title;
    private LoadFailLayout layout_vsun_loadfail;
    private LinearLayout ll_circle_card_content;
    private MyCircleImageView civ_head;
    private TextView tv_circle_number, tv_circle_name;
    private ExpandGridView userGridview;
    private Intent intent;
    private String groud_jid = "", vsun_group_id = "", urlPath = "", group_name = "";
    private ArrayList<HashMap<String, Object>> user_list = new ArrayList<>();
    private CircleSuccessGroupAdapter groupAdapter;
    private Button but_go_chat;
    /**
     * onActivityResult refreshes only when a result comes back with REQUEST_CODE as the request
     * and RESULT_CODE as the result.
     */
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;
    /**
     * Stays empty until a successful load, so the chat button sends an empty avatar URL if it is
     * pressed before the card loads.
     */
    private String group_head_thumbnail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_success);
        intent = getIntent();
        // Views are bound before setData, which writes into civ_head and tv_circle_name.
        initView();
        // 将数据提传过来;
        if (intent != null) {
            groud_jid = intent.getStringExtra("groud_jid");
            vsun_group_id = intent.getStringExtra("vsun_group_id");
            urlPath = intent.getStringExtra("urlpath");
            group_name = intent.getStringExtra("group_name");
        }
        setData();
        // 获取群组list
        user_list = new ArrayList<HashMap<String, Object>>();
        refreshContact();
    }

    /**
     * @desc 将数据显示到界面中
     */
    private void setData() {
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // avatar empty.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(urlPath).getAbsolutePath());
        civ_head.setImageBitmap(bitmap);
        tv_circle_name.setText(group_name);
    }

    private void initView() {
        layout_vsun_loadfail = (LoadFailLayout) findViewById(R.id.layout_vsun_loadfail);
        ll_circle_card_content = (LinearLayout) findViewById(R.id.ll_circle_card_content);
        // The fail layout switches between this content view and its own loading and failure
        // states.
        layout_vsun_loadfail.setMainView(ll_circle_card_content);
        layout_vsun_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
            @Override
            public void contentReload() {
                // Reload issues the same request again with the same stored group id.
                refreshContact();
            }
        });
        // 返回键
        View view = findViewById(R.id.circle_card_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back_public_title);
        tv_title = (TextView) view.findViewById(R.id.tv_back_public_title);
        tv_title.setText("创建成功");
        civ_head = (MyCircleImageView) findViewById(R.id.civ_circle_head);
        tv_circle_number = (TextView) findViewById(R.id.tv_circle_number);
        tv_circle_name = (TextView) findViewById(R.id.tv_circle_name);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userGridview = (ExpandGridView) findViewById(R.id.gridview);
        but_go_chat = (Button) findViewById(R.id.but_into_chat);
        but_go_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 进入群聊
                // SpeechActivity receives one HashMap extra under "data". Its keys are groupName,
                // group_id, room_name and groupAvatarUrl.
                Intent intent = new Intent(CreateCircleSuccessActivity.this, SpeechActivity.class);
                HashMap<String, Object> data = new HashMap<String, Object>();
                // 群名称
                data.put("groupName", group_name);
                // 群组id
                data.put("group_id", vsun_group_id);
                // 群jid
                data.put("room_name", groud_jid);
                // 群头像
                data.put("groupAvatarUrl", group_head_thumbnail);
                // HashMap is Serializable, so the whole map travels as a single intent extra.
                intent.putExtra("data", data);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_CODE == resultCode && requestCode == REQUEST_CODE) {
            refreshContact();// 刷新界面
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @desc 将服务器中的群信息取到并显示到界面中
     */
    private void refreshContact() {
        // Keys and values are paired by index, so both arrays must keep the same order and length;
        // here the fifth key, vsun_group_id, matches the fifth value.
        String[] paramsKey = {"client_key", "device_id", "token",
                "user_id", "vsun_group_id"};
        String[] paramsVsule = {"YOUR_CLIENT_KEY", FDOtherUtil.getUUID(CreateCircleSuccessActivity.this),
                FDSharedPreferencesUtil.get(CreateCircleSuccessActivity.this, "CalreTo", "tokens"),
                FDSharedPreferencesUtil.get(CreateCircleSuccessActivity.this, "CalreTo", "member_ids"),
                vsun_group_id};
        // Puts the layout in its loading state before the request. handler later sets either
        // success or failure.
        layout_vsun_loadfail.setLoadStart();// 设置正在加载
        NetManagement.getNetManagement(CreateCircleSuccessActivity.this).getJson(handler, paramsKey, paramsVsule,
                Interfaces.openVsunGroupCard, null);
    }

    /**
     * @desc 4，拿到所需数据更新网络数据
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    // The 2002 payload is a map holding "list_menber", the members, and
                    // "group_msg", a list whose first entry describes the group.
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    user_list = (ArrayList<HashMap<String, Object>>) map.get("list_menber");
                    // A reply with no members is shown as a load failure, even though data
                    // arrived.
                    if (user_list == null || user_list.size() == 0) {// 是否为空
                        layout_vsun_loadfail.setLoadFail();// 为空，设置数据加载失败
                    } else {
                        ArrayList<HashMap<String, Object>> group_msg = (ArrayList<HashMap<String, Object>>) map.get("group_msg");
                        // Only the first entry of group_msg is read, and it supplies both the
                        // displayed number and the avatar thumbnail for the chat screen.
                        tv_circle_number.setText(group_msg.get(0).get("group_number").toString());
                        group_head_thumbnail = group_msg.get(0).get("head_portrait").toString();
                        groupAdapter = new CircleSuccessGroupAdapter(CreateCircleSuccessActivity.this, R.layout.grid, user_list, vsun_group_id);
                        // fromCircle is set after construction and before the adapter is attached
                        // to the grid.
                        groupAdapter.fromCircle = true;// 从圈那里过来的
                        userGridview.setAdapter(groupAdapter);
                        layout_vsun_loadfail.setLoadSuccess();// 设置数据加载成功
                    }
                    break;
                // 出现错误
                case 2003:
                    // 2003 shows the failure view, from which the reload listener can call
                    // refreshContact again.
                    layout_vsun_loadfail.setLoadFail();// 设置数据加载失败
                    break;

            }
        }
    };

}
