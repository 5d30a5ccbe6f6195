/*
 * Shows the signed-in user's friends in a pull-to-refresh list, and lets the user search, open a
 * chat or delete a friend. Each server call builds parallel key and value arrays, refreshes
 * credentials through getData, and hands both to NetManagement with one of three Handlers, which
 * read the parsed reply on message code 2002. All three Handlers share the friends list behind the
 * SimpleAdapter, and also the page and tag fields, which decide whether a reply replaces the list
 * or is appended to it. A -10002 state in any reply shows a relogin toast, opens LoginActivity and
 * finishes this activity.
 */
package com.norterix.net.microsearchclient.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MyFriendListActivity extends Activity implements XListView.IXListViewListener{

    XListView friendsListView;
    private SimpleAdapter adapter;
    private Context context;
    BaseApplication myApplication;
    private FDImageLoader mFdImageLoader;

    SearchView searchView;
    FriendChatDBUtil friendChatDBUtil;

    /**
     * Set from the long-pressed row just before deleteFriend runs, and read again by deleteHandler
     * to remove the local chat records for that friend.
     */
    private String to_user_id;
    private String user_id;
    /**
     * Holds the last submitted query; searchFriends sends it with every search and load-more
     * request, and it stays null until a query is submitted.
     */
    private String message;
    private String token;
    private String device_id;
    private String client_key;
    /**
     * Page size, sent as the string "10" with both list and search requests.
     */
    private final String count_per_page="10";
    /**
     * Zero-based page index; it is reset to 0 on refresh, on a new search and after a delete, and
     * incremented on load-more.
     */
    private int page=0;
    /**
     * Only searchHandler sets this, from the reply's total_page value.
     */
    private int total_page;
    private int tag;

    /**
     * Backing list of the adapter; it is changed in place and then followed by
     * notifyDataSetChanged, so it must keep the same instance, which final guarantees.
     */
    private final ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();

    /**
     * Handles replies to getFriends; it never changes the pull-load state, so load-more stays as
     * it was last set (disabled in onCreate, enabled only by searchHandler).
     */
    private final Handler friendsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2002:
                    /** 接口请求成功 */
                    friendsListView.stopLoadMore();
                    friendsListView.stopRefresh();
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();
                    if (state == null || "".equals(state))
                        break;
                    // Accepts any state containing 10001 but not -10001, so "10001" passes while
                    // "-10001" falls through to the branches below.
                    if (state.contains("10001")&&!state.contains("-10001")) {
                        /** "10001"为接口参数正确，返回正确结果码 */
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.get("friend_list");
                        // tag is 0 for a refresh or a new search and 1 for load-more, so only a
                        // load-more response is appended to the list.
                        if (tag == 0){
                            friends.clear();
                        }
                        for(HashMap<String, Object> map : list) {
                            // Copies user_id to friend_id, the key the adapter binds to the id
                            // text view and the key the delete dialog reads.
                            map.put("friend_id",map.get("user_id"));
                            // Caches each friend's thumbnail URL in the "friends" preferences
                            // under the user id, writing only when get returns an empty string, so
                            // an existing entry is kept as it is.
                            String s = FDSharedPreferencesUtil.get(context, "friends", map.get("user_id").toString());
                            if(s.equals("")) {
                                FDSharedPreferencesUtil.save(context, "friends", map.get("user_id").toString(), map.get("head_portrait_thumb").toString());
                            }
                            friends.add(map);
                        }
                        // Saves the time of this successful load in MM-dd HH:mm:ss form; onRefresh
                        // later reads it back and shows it as the last refresh time.
                        Date date = new Date();
                        SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
                        String update =  fm.format(date);
                        FDSharedPreferencesUtil.save(MyFriendListActivity.this, "CalreTo", "historytrade_update", update);
                        adapter.notifyDataSetChanged();
                    } else if (state.equals("-10001")) {
                        /** 参数不完整*/
                        Log.d("dataHandler", "参数不完整");
                    } else if (state.equals("-10002")) {
                        /**会话失效，重新登录*/
                        FDToastUtil.show(MyFriendListActivity.this,R.string.relogin);
                        startActivity(new Intent(MyFriendListActivity.this,LoginActivity.class));
                        finish();
                    } else if(state.equals("-10003")){
                        /**系统错误*/
                        Log.d("dataHandler", "系统错误，请稍后重试！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles replies to searchFriends, which serves both submitted searches and every load-more,
     * so this handler also owns the load-more switch.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    /** 接口请求成功 */
                    friendsListView.stopLoadMore();
                    friendsListView.stopRefresh();
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();
                    if (state == null || "".equals(state))
                        break;
                    if (state.contains("10001")&&!state.contains("-10001")) {
                        /** "10001"为接口参数正确，返回正确结果码 */
                        total_page = Integer.parseInt(result.get("total_page").toString().trim());
                        if(total_page-1 > page){
                            friendsListView.setPullLoadEnable(true);
                        }else{
                            friendsListView.setPullLoadEnable(false);
                        }
                        if (tag == 0){
                            friends.clear();
                        }
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.get("friend_list");
                        if(list.size()!=0) {
                            for (HashMap<String, Object> map : list) {
                                // Search results carry the thumbnail under head_portrait_thmb; it
                                // is copied to head_portrait_thumb, the key the adapter binds to
                                // the image view.
                                String head_portrait_thmb = DataUtils.getString(map, "head_portrait_thmb");
                                map.put("head_portrait_thumb", head_portrait_thmb);
                            }
                            friends.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (state.equals("-10001")) {
                        /** 参数不完整*/
                        Log.d("searchHandler", "参数不完整");
                    } else if (state.equals("-10002")) {
                        /**会话失效，重新登录*/
                        FDToastUtil.show(MyFriendListActivity.this,R.string.relogin);
                        startActivity(new Intent(MyFriendListActivity.this,LoginActivity.class));
                        finish();
                    } else if(state.equals("-10003")){
                        /**未搜到该用户*/
                        FDToastUtil.show(MyFriendListActivity.this,"未搜到该用户");
                    }
                    break;
                // On message 2003 only the load-more footer is stopped; for a load-more, page--
                // undoes the page++ in onLoadMore, so the next load-more asks for the same page
                // again.
                case 2003:
                    friendsListView.stopLoadMore();
                    if (tag == 1) page--;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles replies to deleteFriend; it ignores every message code except 2002 and, unlike the
     * other two handlers, stops no list spinners itself.
     */
    private final Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    /** 接口请求成功 */
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = DataUtils.getString(result, "state");
                    if (state.contains("10001")&&!state.contains("-10001")) {
                        /** "10001"为接口参数正确，返回正确结果码 */
                        friendChatDBUtil.deleteRecord(user_id,to_user_id);
                        FDToastUtil.show(context,"删除成功");
                        // The list is emptied and reloaded from the server, from page 0, rather
                        // than removing the single row.
                        friends.clear();
                        page = 0;
                        tag = 0;
                        // The refill arrives later through friendsHandler; because tag is 0, that
                        // reply replaces the list instead of appending to it.
                        getFriends(null);
                        friendsListView.stopRefresh();
                        // Notifying here makes the list show empty until friendsHandler refills
                        // it.
                        adapter.notifyDataSetChanged();

                    } else if (state.equals("-10001")) {
                        /** 参数不完整*/
                        Log.d("deleteHandler", "参数不完整");
                    } else if (state.equals("-10002")) {
                        /**会话失效，重新登录*/
                        FDToastUtil.show(MyFriendListActivity.this,R.string.relogin);
                        startActivity(new Intent(MyFriendListActivity.this,LoginActivity.class));
                        finish();
                    } else if(state.equals("-10003")){
                        /**系统错误*/
                        Log.d("deleteHandler", "系统错误，请稍后重试！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the application's shared activity list.
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_my_friend_list);
        context = this;
        friendChatDBUtil = FriendChatDBUtil.getInstance(context);

        friendsListView = (XListView) findViewById(R.id.friends_lv);
        searchView = (SearchView) findViewById(R.id.search_sv);
        searchView.setOnQueryTextListener(new MyQueryListener());

        /** 初始化图片缓存 */
        mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true); // 是否展示加载动画
        mFdImageLoader.setImageSubDirInSDCard("msd");

        // friendsHandler calls adapter.notifyDataSetChanged, so this reply must be handled only
        // after the adapter below has been assigned.
        getFriends(null);

        // Binds the four map keys in order to the id text, head image, nickname and sex views of
        // each row.
        adapter = new SimpleAdapter(this, friends, R.layout.item_friend_list_lv,
                new String[]{"friend_id", "head_portrait_thumb", "user_name", "sex"},
                new int[]{R.id.to_doctor_id_tv, R.id.user_head_iv, R.id.nickname_number_txt, R.id.sex_txt});

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collapses any open search field before leaving for the chat screen.
                searchView.onActionViewCollapsed();
                Intent intent = new Intent();
                intent.setClass(MyFriendListActivity.this, FriendChattingActivity.class);
                // position 0 is the list header
                intent.putExtra("friend", (Serializable) friends.get(position - 1));
                startActivity(intent);
            }
        });

        friendsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("提示")
                        .setMessage("确认删除此好友？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the row when the user confirms, not at long-press time,
                                // using the position captured by the enclosing listener.
                                HashMap<String, Object> friend = friends.get(position - 1);
                                to_user_id = DataUtils.getString(friend,"friend_id");
                                deleteFriend(null);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.create().show();
                // Returning true consumes the long press, so the item click listener does not also
                // open a chat.
                return true;
            }
        });

        friendsListView.setAdapter(adapter);
        friendsListView.setVerticalScrollBarEnabled(false);
        friendsListView.setCacheColorHint(0);
        // Load-more starts disabled; only a successful searchHandler reply with pages left turns
        // it on.
        friendsListView.setPullLoadEnable(false);
        friendsListView.setXListViewListener(this);


        // Image views with non-null data get their URL loaded through FDImageLoader and report
        // true; every other view returns false, so SimpleAdapter falls back to its default text
        // binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean handled = false;
                if (view instanceof ImageView && data != null) {
                    String url = data.toString();
                    mFdImageLoader.displayImage(url, view);
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Opens AddFriendActivity; the View argument fits a click handler set from the layout.
     */
    public void onClick_Add_Friend(View v){
        Intent intent = new Intent();
        intent.setClass(this, AddFriendActivity.class);
        startActivity(intent);
    }

    /**
     * Opens FriendMsgListActivity, in the same way as the add-friend button.
     */
    public void onClick_msg_Friend(View v){
        Intent intent = new Intent();
        intent.setClass(this, FriendMsgListActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private List<Map<String, Object>> initData() {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        int count = 20;
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("nickname", "张三" + i + "号");
            maps.add(map);
        }
        return maps;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared title bar is set again on every resume, as it belongs to the application
        // object rather than to this activity.
        myApplication = (BaseApplication) getApplication();
        String tittle = "我的好友";
        myApplication.setPublicTitle(this, tittle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A result code of 1 must carry a "friends" extra; that list then replaces the current
        // rows completely and does not reset page or tag.
        if (resultCode == 1){
            Bundle bundle = data.getExtras();
            friends.clear();
            friends.addAll((ArrayList<HashMap<String, Object>>)bundle.get("friends"));
            adapter.notifyDataSetChanged();
        }
    }

    private class MyQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the default handling, so a search is sent
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Resetting page and tag makes the first reply replace the list instead of appending
            // to the earlier results.
            message = query;
            page = 0;
            tag = 0;
            // The text is passed on to NetManagement as the loading message; refresh, load-more
            // and delete pass null instead.
            searchFriends("努力加载中。。。");
            return true;
        }
    }

    private void getFriends(String text) {
        String[] keys = { "client_key", "device_id", "token",
                "user_id","page","count_per_page" };
        // getData runs before the values array is built, so each request carries the token and
        // user id stored at that moment.
        getData();
        String[] values = {client_key, device_id, token,user_id,
                page+"",count_per_page};
        NetManagement.getNetManagement(this).getJson(friendsHandler, keys,
                values, Interfaces.USER_FRIEND_LIST, text);
    }

    /**
     * Fills the four credential fields that every request sends, reading the token and user id
     * from the "CalreTo" preferences and the device id from FDOtherUtil.
     */
    private void getData(){
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(context);
        token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
    }

    private void searchFriends(String text){
        String[] keys = { "client_key", "device_id", "token",
                "user_id", "message","page","count_per_page" };
        getData();
        // The search sends the current page: 0 for a new search, the next page on load-more.
        String[] values = {client_key, device_id, token, user_id, message,
                page+"",count_per_page};
        NetManagement.getNetManagement(this).getJson(searchHandler, keys,
                values, Interfaces.USER_SEARCH_FRIEND, text);
    }

    private void deleteFriend(String text){
        String[] keys = {"client_key", "device_id","token",
                "user_id", "to_user_id"};
        getData();
        String[] values = new String[]{client_key, device_id, token, user_id, to_user_id};

        NetManagement.getNetManagement(this).getJson(deleteHandler,keys,values,
                Interfaces.USER_DELETE_FRIEND,text);
    }

    @Override
    public void onRefresh() {
        // Reads the time that friendsHandler saved after the last successful list load and shows
        // it in the pull-down header.
        String client_update = FDSharedPreferencesUtil.get(this.getApplicationContext(),
                "CalreTo", "historytrade_update");
        friendsListView.setRefreshTime(client_update);
        page = 0;
        tag = 0;
        getFriends(null);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and is rolled back if the request fails.
        page++;
        tag = 1;
        // Load-more goes through searchFriends, so its reply reaches searchHandler, which appends
        // it because tag is 1.
        searchFriends(null);
    }
}
