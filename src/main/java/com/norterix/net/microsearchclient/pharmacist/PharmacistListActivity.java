/*
 * Shows a paged list of pharmacists, optionally limited to one drugstore and filtered by a search
 * phrase, and opens a detail screen when a row is tapped. Every fetch goes through loadData, which
 * builds request parameters from drugstore_id, msg_info and current_page and hands them to
 * NetManagement with pharmacistListHandler as the reply target. The handler either builds a fresh
 * adapter for page 0 or appends to the existing one for later pages, and steps current_page back
 * when a reply is not a success. Search actions, clearing the search box and load-more all reset
 * or advance current_page before calling loadData, so these fields are the state the whole screen
 * shares.
 */
package com.norterix.net.microsearchclient.pharmacist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PharmacistListActivity extends Activity {

    private ImageView iv_back, iv_search;
    private TextView tv_title;
    private EditText edt_search_name;
    /**
     * Holds only the page from the latest successful reply, replaced on each one; the rows on
     * screen live in mAdapter.
     */
    private List<HashMap<String, Object>> pharmacistList;
    private XListView mXListView;
    private PharmacistListAdapter mAdapter;
    Intent intent;
    /**
     * Read from the launching intent's "drugstore_id" extra; null when absent, and then no
     * drugstore filter is sent.
     */
    String drugstore_id = null;
    /**
     * Zero-based page index sent as "page". Load-more advances it before the request, a new or
     * cleared search resets it to 0, and the handler steps it back when a reply is not a success.
     */
    private int current_page = 0;
    /**
     * Kept as a String because it is sent directly as a request value; the handler parses it to an
     * int to compare it with the size of the returned page.
     */
    private final String count_per_page = "10";
    /**
     * Search phrase; null means the request carries no "msg" parameter.
     */
    private String msg_info = null;
    /**
     * Set after a search has run, so that emptying the search box later reloads the unfiltered
     * list exactly once.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacist);
        // initView must run before loadData, because loadData calls mXListView.setPullLoadEnable.
        initView();
        intent = getIntent();
        drugstore_id = intent.getStringExtra("drugstore_id");
        loadData(current_page);
    }

    /**
     * 获取顾问列表
     *
     * @param current_page
     */
    private void loadData(int current_page) {
        // Re-enables load-more on every fetch, because the handler turns it off after a short
        // first page or a no-results reply.
        mXListView.setPullLoadEnable(true);
        // Chooses one of four parameter sets. For example, drugstore_id "7" and msg_info "li" at
        // page 1 send drugstore_id=7, msg=li, page=1 and count_per_page=10 along with client_key.
        if (drugstore_id != null) {
            if (msg_info != null) {
                String[] keys = new String[]{"client_key", "drugstore_id",
                        "msg", "page", "count_per_page"};
                String[] values = new String[]{"YOUR_CLIENT_KEY",
                        drugstore_id, msg_info, current_page + "",
                        count_per_page};
                // The reply arrives asynchronously on pharmacistListHandler; nothing is returned
                // here.
                NetManagement.getNetManagement(PharmacistListActivity.this).getJson(pharmacistListHandler, keys, values,
                        Interfaces.GETPHARMACISTLIST, null);
            } else {
                String[] keys = new String[]{"client_key", "drugstore_id",
                        "page", "count_per_page"};
                String[] values = new String[]{"YOUR_CLIENT_KEY",
                        drugstore_id, current_page + "", count_per_page};
                NetManagement.getNetManagement(PharmacistListActivity.this).getJson(pharmacistListHandler, keys, values,
                        Interfaces.GETPHARMACISTLIST, null);
            }
        } else if (msg_info != null) {
            String[] keys = new String[]{"client_key", "msg", "page",
                    "count_per_page"};
            String[] values = new String[]{"YOUR_CLIENT_KEY", msg_info,
                    current_page + "", count_per_page};
            NetManagement.getNetManagement(PharmacistListActivity.this).getJson(pharmacistListHandler, keys, values,
                    Interfaces.GETPHARMACISTLIST, null);
        } else {
            String[] keys = new String[]{"client_key", "page",
                    "count_per_page"};
            String[] values = new String[]{"YOUR_CLIENT_KEY",
                    current_page + "", count_per_page};
            NetManagement.getNetManagement(PharmacistListActivity.this).getJson(pharmacistListHandler, keys, values,
                    Interfaces.GETPHARMACISTLIST, null);
        }

    }

    private void initView() {

        View xiia = findViewById(R.id.pharmacist_title);
        iv_back = (ImageView) xiia.findViewById(R.id.iv_back_public_title);
        tv_title = (TextView) xiia.findViewById(R.id.tv_back_public_title);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PharmacistListActivity.this.finish();
            }
        });
        tv_title.setText("药师列表");
        edt_search_name = (EditText) findViewById(R.id.edt_search_name);
        edt_search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Accepts both the IME search action and a hardware Enter key; event can be null
                // for IME actions, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    msg_info = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(msg_info)) {
                        // A new search restarts at page 0, so the handler replaces the adapter
                        // instead of appending to old results.
                        current_page = 0;
                        loadData(current_page);
                        isClick = true;
                        KeyBoardUtils.closeKeybord(edt_search_name,
                                PharmacistListActivity.this);
                    } else {

                        CommonUtils.showToast("内容不能为空");

                    }
                    // Returning true consumes the action even when the text was empty, so the
                    // editor does not also handle it.
                    return true;
                }
                return false;
            }
        });

        edt_search_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only after a search has run; text that trims to empty counts as cleared
                // and restores the full list.
                if (isClick && TextUtils.isEmpty(s.toString().trim())) {
                    msg_info = null;
                    current_page = 0;
                    loadData(current_page);
                    isClick = false;
                }
            }
        });
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edt_search_name.getText().toString())) {
                    // Re-entering the phrase that is already active does nothing, which avoids a
                    // duplicate request.
                    if (msg_info == null
                            || !edt_search_name.getText().toString().trim()
                            .equals(msg_info)) {
                        msg_info = edt_search_name.getText().toString().trim();
                        current_page = 0;
                        loadData(current_page);
                        isClick = true;
                        KeyBoardUtils.closeKeybord(edt_search_name,
                                PharmacistListActivity.this);
                    }
                } else {
                    CommonUtils.showToast("搜索框不能为空");

                }
            }
        });
        mXListView = (XListView) findViewById(R.id.xlv_pharmacist_info);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads "yp_pharmacist_id" from the adapter row at position - 1; rows can only be
                // tapped once the handler has created mAdapter.
                String pharmacist_id = (String) ((HashMap<String, Object>) mAdapter.getItem(position - 1)).get("yp_pharmacist_id");
                Intent intent = new Intent(PharmacistListActivity.this,
                        PharmacistDetailActivity.class);
                intent.putExtra("pharmacist_id", pharmacist_id);
                startActivity(intent);
            }
        });
        mXListView.setPullLoadEnable(true);
        // Only load-more paging is used, so onRefresh below is left empty.
        mXListView.setPullRefreshEnable(false);

        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advances the page before requesting it; the handler steps it back if the reply
                // is not a success.
                current_page++;
                loadData(current_page);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the list updates in handleMessage run on that thread.
     */
    private final Handler pharmacistListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A 2002 message carries a map in msg.obj with "state" and "pharmacist_list"
                // entries; 2003 only rolls the page back.
                case 2002:
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    Log.i("test", msg.obj.toString());
                    // The state is compared as trimmed text, so it matches whether the map holds
                    // it as a number or as a string.
                    if ("10001".equals(result.get("state").toString()
                            .trim())) {
                        // 成功
                        pharmacistList = (List<HashMap<String, Object>>) result.get("pharmacist_list");
                        if (pharmacistList != null
                                && pharmacistList.size() > 0) {
                            Log.i("------------->", pharmacistList.toString());
                            // Later pages append to the existing adapter, while page 0 builds a
                            // new one, which discards rows from any earlier search.
                            if (current_page > 0) {
                                mAdapter.addAll(pharmacistList);
                            } else {
                                mAdapter = new PharmacistListAdapter(PharmacistListActivity.this, pharmacistList);
                                mXListView.setAdapter(mAdapter);


                                // For example, a first page of 6 rows is fewer than 10, so
                                // load-more is turned off because no further page can exist.
                                if (pharmacistList.size() < Integer
                                        .parseInt(count_per_page)) {
                                    mXListView.setPullLoadEnable(false);
                                }
                            }

                        }
                        // A success reply leaves current_page as it is, even when its list is
                        // empty, by skipping the rollback below.
                        break;
                    } else if ("-10003".equals(result.get("state").toString()
                            .trim())) {
                        // No more rows: on a later page this only reports the end, and on page 0
                        // it empties the list shown.
                        mXListView.setPullLoadEnable(false);
                        if (current_page > 0) {
                            CommonUtils.showToast("已是尾页");
                        } else {
                            if (!TextUtils.isEmpty(msg_info)) {
                                // Sets the phrase to "" rather than null, so later fetches still
                                // take the branches that send "msg".
                                msg_info = "";

                            }
                            if (mAdapter != null) {
                                mAdapter.setList(new ArrayList<HashMap<String, Object>>());
                            }
                            CommonUtils.showToast("搜索不到结果");
                        }
                    }
                    // Any reply that is not a success undoes the advance. For example, a request
                    // for page 2 that returns "-10003" sets current_page back to 1, so the next
                    // load-more asks for page 2 again.
                    if (current_page > 0) {
                        current_page--;
                    }
                    break;
                case 2003:
                    // Same rollback for a 2003 message, so a failed load-more can be retried for
                    // the same page.
                    if (current_page > 0) {
                        current_page--;
                    }
                    break;

                default:
                    break;
            }
        }

    };
}
