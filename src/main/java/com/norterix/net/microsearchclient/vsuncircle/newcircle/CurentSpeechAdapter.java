/*
 * Binds each current-meeting row to a recycled item view, showing the group avatar, group name,
 * speech title and host name, and opens SpeechActivity from the row's entry view. bindView
 * inflates when needed, initVIew stores the row's child views in the adapter's fields and setData
 * fills them, so initVIew must run first. setData also keeps the bound row in map. A separate
 * method posts a follow request whose reply shows a toast through noticehandler.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.HashMap;
import java.util.List;

/** 当前会议Adapter */
public class CurentSpeechAdapter extends BaseListAdapter<HashMap<String, Object>> {

    private final Context context;
    /**
     * Last bound row; setChairNoticeAttention reads source from it, so it reflects the most recent
     * setData call, not a clicked row.
     */
    private HashMap<String, Object> map;

    /**
     * Child views of the row being bound; reassigned on every bindView.
     */
    private TextView btn_entry;
    private ImageView group_head;

    private TextView speech_name;
    private TextView chairname;
    private TextView content;

    private final String vsun_group_id = "";

    public CurentSpeechAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_curent_speech, parent, false);
        }
        initVIew(convertView);
        setData(position);
        return convertView;
    }

    private void setData(final int position) {
        map = list.get(position);
        // Every value is read through DataUtils.getString and trimmed before use.
        String head = DataUtils.getString(map, "head_portrait").toString().trim();
        String title = DataUtils.getString(map, "speech_title").toString().trim();
        String groupname = DataUtils.getString(map, "group_name").toString().trim();
        String chair_name = DataUtils.getString(map, "host_nickname").toString().trim();
        // An empty avatar URL shows the bundled center_top_pic drawable; otherwise ImageLoader
        // loads the URL into the view.
        if ("".equals(head)) {
            group_head.setImageResource(R.drawable.center_top_pic);
        } else {
            ImageLoader.getInstance().displayImage(head, group_head);
        }
        // The listener is attached only when the entry view is enabled; a disabled view keeps
        // whatever listener the recycled view already had.
        if (btn_entry.isEnabled()) {
            // 进入会议
            btn_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row at click time through the captured position, so the intent
                    // carries the map at that index when clicked.
                    HashMap<String, Object> hasmap = list.get(position);
                    Intent intent = new Intent(context, SpeechActivity.class);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Values are read through DataUtils, as the row display above does.
                    map.put("groupName", DataUtils.getString(hasmap, "group_name").toString());
                    map.put("group_id", DataUtils.getString(hasmap, "vsun_group_id").toString());
                    map.put("room_name", DataUtils.getString(hasmap, "group_jid").toString());
                    map.put("groupAvatarUrl", DataUtils.getString(hasmap, "head_portrait").toString());
                    intent.putExtra("data", map);
                    context.startActivity(intent);
                }
            });
        }
        speech_name.setText(groupname);
        content.setText(title);
        chairname.setText(chair_name);
    }

    private void initVIew(View convertView) {
        speech_name = (TextView) ViewHolder.get(convertView, R.id.speech_name);
        chairname = (TextView) ViewHolder.get(convertView, R.id.chairname);
        content = (TextView) ViewHolder.get(convertView, R.id.content);
        btn_entry = (TextView) ViewHolder.get(convertView, R.id.btn_entry);
        group_head = (ImageView) ViewHolder.get(convertView, R.id.group_head);
    }

    /** 关注圈 */
    private void setChairNoticeAttention() {
        // Keys and values pair up by index across the two six-element arrays.
        String[] keys = {"client_key", "device_id", "token", "user_id", "vsun_group_id", "source"};
        String[] velues = {"CLIENT_KEY_PLACEHOLDER", BaseApplication.device_id, BaseApplication.tokens, BaseApplication.member_id,
                vsun_group_id, DataUtils.getString(map, "source").toString().trim()};
        // The reply arrives on noticehandler as message code 2002 or 2003.
        NetManagement.getNetManagement(context).getJson(noticehandler, keys, velues, Interfaces.getLectureTrailerList, null);
    }

    Handler noticehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 2002 shows a success toast and 2003 a retry prompt; other codes are ignored.
            switch (msg.what) {
                case 2002:
                    Tools.showInfo(context, "关注成功");
                    break;
                case 2003:
                    Tools.showInfo(context, "关注失败，请重试！");
                    break;
                default:
                    break;
            }
        }
    };
}
