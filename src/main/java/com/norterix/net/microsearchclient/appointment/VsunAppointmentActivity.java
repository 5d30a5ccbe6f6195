/*
 * Shows an article list with a one-row image strip above it, both filled from two server requests.
 * On create it sizes the header, wires the list view and sends both requests through
 * NetManagement. Each reply reaches its own Handler as a 2002 message whose map holds a state
 * string and a data_list. The article handler uses page, total_page and tag to decide whether to
 * replace or append rows and whether pull-to-load stays enabled, and onLoadMore advances page
 * before asking again. A -10002 state in either reply opens LoginActivity and closes this screen,
 * and tapping a row opens BannerDetailActivity with that row's fields.
 */
package com.norterix.net.microsearchclient.appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ImgAdapter;
import com.norterix.net.microsearchclient.adapter.VsunAppiontmentAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.x5web.BannerDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VsunAppointmentActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{
    private VsunAppiontmentAdapter adapter;
    private ImgAdapter imgAdapter;
    private XListView xlv_vsun_appointment;
    private GridView gv_img;
    /**
     * Backs the article adapter and is read by onItemClick, so the adapter and the click handler
     * see the same rows. Being final, the adapter's reference never goes stale.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Backs the image grid's adapter and is refilled in place on each image reply.
     */
    private final ArrayList<HashMap<String, Object>> img_list = new ArrayList<HashMap<String, Object>>();
    /**
     * Zero-based page index sent with each article request; it starts at 0 and only onLoadMore
     * raises it.
     */
    private int page;
    private LinearLayout ll;
    /**
     * Page count from the latest article reply, compared against page to toggle pull-to-load.
     */
    private int total_page;
    private final int count_per_page = 10;
    private String device_id;
    private String token;
    private String user_id;
    private final String show_nuber = "10";

    /**
     * Receives the image-list reply, copies it into img_list and resizes the grid so every image
     * sits in one row.
     */
    private final Handler vsunAppointmentrImgHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case 2002:
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;

                String state = DataUtils.getString(result, "state").toString().trim();

                Log.d("yu", "wxyy" + result.toString());

                if (state == null || "".equals(state))
                {
                    return;
                }
                // Success test: "10001" passes, while "-10001" also contains "10001" and is
                // excluded here so it reaches its own branch.
                if (state.contains("10001") && !state.contains("-10001"))
                {
                    ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result.get("data_list");

                    // Cleared before the null check, so a success reply without data_list still
                    // empties the backing list.
                    img_list.clear();
                    if (data_list != null)
                    {

                        img_list.addAll(data_list);

                        // Created only on the first successful reply and reused afterwards, since
                        // it wraps the same img_list.
                        if (imgAdapter == null)
                        {
                            imgAdapter = new ImgAdapter(VsunAppointmentActivity.this, img_list);
                        }
                        gv_img.setAdapter(imgAdapter);

                        int size = img_list.size();

                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        float density = dm.density;

                        int gridViewWidth = PixelUtil.screen_high_px(VsunAppointmentActivity.this) / 4;

                        @SuppressWarnings("unused")
                        int screen_width_px = PixelUtil.screen_width_px(VsunAppointmentActivity.this);

                        int item_padding = PixelUtil.dp2px(10.0f, VsunAppointmentActivity.this);
                        // Example: on a 1080 px wide screen each cell is 270 px. With 5 images
                        // allWidth = 270*5 + 6*10 = 1410 px, so the grid is wider than the screen.
                        // The 10 here is raw pixels, matching setHorizontalSpacing(10).
                        int itemWidth = PixelUtil.screen_width_px(VsunAppointmentActivity.this) / 4;
                        int allWidth = (itemWidth) * size + (size + 1) * 10;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        gv_img.setLayoutParams(params);
                        gv_img.setColumnWidth(itemWidth);
                        gv_img.setHorizontalSpacing(10);
                        gv_img.setStretchMode(GridView.NO_STRETCH);
                        // One column per image forces all images into a single row.
                        gv_img.setNumColumns(size);
                        imgAdapter.notifyDataSetChanged();
                    }
                }
                else if (state.equals("-10001"))
                {
                    Log.d("ww", "参数不完整");
                }
                else if (state.equals("-10002"))
                {
                    FDToastUtil.show(VsunAppointmentActivity.this, R.string.relogin);
                    startActivity(new Intent(VsunAppointmentActivity.this, LoginActivity.class));
                    finish();
                }
                else if (state.equals("-10003"))
                {
                    Log.d("ww", "系统错误，请稍后重试！");
                }
                break;

            default:
                break;
            }
        };
    };
    @SuppressLint("HandlerLeak")
    private final Handler vsunAppointmentrHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case 2002:

                // Both spinners stop before the state is parsed, so they also stop when the reply
                // returns early on an empty state.
                xlv_vsun_appointment.stopLoadMore();
                xlv_vsun_appointment.stopRefresh();

                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;

                String state = DataUtils.getString(result, "state").toString().trim();

                if (state == null || "".equals(state))
                {
                    return;
                }
                if (state.contains("10001") && !state.contains("-10001"))
                {
                    // Integer.parseInt throws if total_page is missing or not numeric, and nothing
                    // here catches it.
                    total_page = Integer.parseInt(result.get("total_page").toString().trim());

                    Log.d("total_page", total_page + "");

                    // Example with total_page 3: page 0 and 1 keep load-more on, and at page 2 the
                    // test 2 > 2 fails, so it is turned off.
                    if ((total_page - 1) > page)
                    {

                        xlv_vsun_appointment.setPullLoadEnable(true);

                    }
                    else
                    {
                        xlv_vsun_appointment.setPullLoadEnable(false);
                    }

                    ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result.get("data_list");

                    if (data_list != null)
                    {

                        // tag "0" means this reply replaces the list; onLoadMore sets "1" so its
                        // reply is appended instead.
                        if (tag.equals("0"))
                        {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        list.addAll(data_list);
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (state.equals("-10001"))
                {
                    Log.d("ww", "参数不完整");
                }
                else if (state.equals("-10002"))
                {

                    FDToastUtil.show(VsunAppointmentActivity.this, R.string.relogin);

                    startActivity(new Intent(VsunAppointmentActivity.this, LoginActivity.class));

                    finish();

                }
                else if (state.equals("-10003"))
                {
                    Log.d("ww", "系统错误，请稍后重试！");
                }
                break;

            default:
                break;
            }
        };
    };

    /**
     * Set to "1" by onLoadMore and read by the article handler; the initial "0" makes the first
     * reply replace the list.
     */
    private String tag = "0";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsun_appointment);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The shared title bar is reset on every resume, not only on creation.
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, "健康知识");
    }

    @SuppressWarnings("deprecation")
    private void initView()
    {
        ll = (LinearLayout) findViewById(R.id.ll);
        FrameLayout.LayoutParams rl = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
        // Example for a 1080 px wide screen: 1080/4 = 270, minus 50 = 220, times 50 = 11000,
        // integer-divided by 23 = 478, plus 20 = 498 px. The cast above needs ll to sit in a
        // FrameLayout, or it throws ClassCastException.
        rl.height = ((PixelUtil.screen_width_px(this) / 4 - 50) * 50 / 23) + 20;
        ll.setLayoutParams(rl);
        // The adapter must exist before the requests below, because the article handler notifies
        // it on every reply.
        adapter = new VsunAppiontmentAdapter(this, list);
        xlv_vsun_appointment = (XListView) findViewById(R.id.xlv_vsun_appointment);
        xlv_vsun_appointment.setOnItemClickListener(this);
        // Load-more stays off until a reply reports more pages. Refresh stays off and onRefresh
        // does nothing.
        xlv_vsun_appointment.setPullLoadEnable(false);
        xlv_vsun_appointment.setPullRefreshEnable(false);
        xlv_vsun_appointment.setXListViewListener(this);
        xlv_vsun_appointment.setAdapter(adapter);
        xlv_vsun_appointment.setVerticalScrollBarEnabled(false);
        xlv_vsun_appointment.setCacheColorHint(0);
        gv_img = (GridView) findViewById(R.id.gv_img);
        // Both requests run independently, so their replies may arrive in either order.
        getVsunAppointmentData();
        getVsunAppointmentImgData();
    }

    private void getLoad()
    {
        // Credentials are read again before every request, so a token saved after login is picked
        // up on the next call.
        device_id = FDOtherUtil.getUUID(this);
        token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
    }

    /**
     * 图片
     */
    private void getVsunAppointmentImgData()
    {
        // keys and values are matched by index, so both arrays must keep the same length and
        // order.
        String[] keys =
        { "client_key", "device_id", "token", "user_id", "show_nuber" };
        getLoad();
        String[] values =
        { "YOUR_CLIENT_KEY", device_id, token, user_id, show_nuber };

        // The reply is delivered to vsunAppointmentrImgHandler, not the article handler.
        NetManagement.getNetManagement(this).getJson(vsunAppointmentrImgHandler, keys, values, Interfaces.GETWECHATFRIENDPICLIST, null);

    }

    /**
     * 获取健康知识内容
     */
    private void getVsunAppointmentData()
    {
        String[] keys =
        { "client_key", "device_id", "token", "user_id", "page", "count_per_page" };
        getLoad();
        // page is read at call time, so onLoadMore's increment sets which page this request asks
        // for.
        String[] values =
        { "YOUR_CLIENT_KEY", device_id, token, user_id, page + "", count_per_page + "" };

        // The reply goes to vsunAppointmentrHandler, which decides replace versus append from tag.
        NetManagement.getNetManagement(this).getJson(vsunAppointmentrHandler, keys, values, Interfaces.GETWECHATARTICLELIST, null);

    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
        // Moves to the next page and marks the request as an append before sending it.
        page++;
        tag = "1";
        adapter.notifyDataSetChanged();
        getVsunAppointmentData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, BannerDetailActivity.class);
        // position is one ahead of the list index, so position 1 reads list entry 0. Each of the
        // four keys must be present in the row, or toString() throws a NullPointerException.
        intent.putExtra("url", list.get(position - 1).get("link").toString().trim());
        intent.putExtra("title", list.get(position - 1).get("title").toString().trim());
        intent.putExtra("imagurl", list.get(position - 1).get("article_pic_path").toString().trim());
        intent.putExtra("content", list.get(position - 1).get("article_describle").toString().trim());
        startActivity(intent);
    }
}
