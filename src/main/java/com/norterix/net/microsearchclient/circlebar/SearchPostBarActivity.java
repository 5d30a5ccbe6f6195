/*
 * Searches forum articles by keyword and shows the pages of results in an XListView through
 * SearchBarAdapter. It keeps past keywords as SearchPostBarEntity rows in the xUtils database and
 * shows them in a PopupWindow below the search bar. A search (button, IME action or picking a
 * history row) sets page and tag, then searchBarData posts the request; serchhandler takes the
 * reply, fills list, turns load-more on or off and saves the keyword. History is read only in
 * onCreate, so keywords saved later appear in the popup only when the activity is next created.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchPostBarActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Page count from the last successful reply; decides whether load-more stays enabled.
     */
    int total_page;
    /**
     * "0" means a new search that replaces list, "1" a load-more that appends to it and whose page
     * is rolled back if the request fails.
     */
    String tag = "0";
    /**
     * Zero-based; onLoadMore moves it forward and a new search resets it.
     */
    int page = 0;
    /**
     * Sent as "count", the number of results asked for per page.
     */
    int count_per_page = 10;
    private SearchBarAdapter searchBarAdapter;
    @ViewInject(R.id.back_no_iv)
    private ImageView back_no_iv;
    @ViewInject(R.id.btn_search)
    private Button btn_search;
    @ViewInject(R.id.delete)
    private TextView delete;
    @ViewInject(R.id.et_message)
    private EditText et_message;
    @ViewInject(R.id.search_bar_list)
    private XListView search_bar_list;
    @ViewInject(R.id.rel)
    private RelativeLayout rel;
    /**
     * Rows shown by searchBarAdapter; filled only by serchhandler.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * History keywords in the order of entitys, plus a final "清除历史记录" row whenever any exist, so
     * the row with position + 1 == size is always the clear row.
     */
    private final ArrayList<String> listbar = new ArrayList<>();
    private DbUtils db;
    private SearchPostBarEntity entity;
    /**
     * History rows whose indices match listbar's (without the clear row), which lets the per-row
     * delete remove the same position from both.
     */
    List<SearchPostBarEntity> entitys = new LinkedList<>();
    /**
     * Largest stored id, taken from the first row of the descending query.
     */
    int entity_id;
    private PopupWindow pop;
    /**
     * Maximum popup height in pixels; the measured list height is capped to this.
     */
    private final int popheight = 400;
    int itemheight;
    private View contentView;
    private ListView listview;
    private String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_postbar_activity);
        ViewUtils.inject(this);
        init();
        setAdapter();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Loads at most the five newest keywords. The xUtils orderBy flag true means descending, so
     * entitys.get(0) has the largest id. Example: ids 1..12 give entity_id 12, and the second
     * query takes id > 7, i.e. 12, 11, 10, 9, 8. Gaps left by deleted ids can make this return
     * fewer than five.
     */
    private void initData() {
        try {
            entity_id = 0;
            entitys = db.findAll(Selector.from(SearchPostBarEntity.class).orderBy("id", true));
            if (entitys != null && entitys.size() > 0) {
                entity_id = entitys.get(0).getId();
            }
            // With five or fewer rows, or a largest id below 5, every row is loaded again.
            if (entity_id >= 5 && entitys.size() > 5) {
                entitys.clear();
                entitys = db.findAll(Selector.from(SearchPostBarEntity.class).where("id", ">",
                        (entity_id - 5)).orderBy("id", true));
            } else {
                entitys = db.findAll(Selector.from(SearchPostBarEntity.class).orderBy("id", true));
            }
            if (entitys != null && entitys.size() > 0) {
                for (int i = 0; i < entitys.size(); i++) {
                    listbar.add(entitys.get(i).getMessage());
                }
                if (listbar.size() > 0) {
                    listbar.add("清除历史记录");
                }
                // The popup content and the focus listener are set up only when history exists;
                // with none, contentView stays null and no popup is ever built.
                initListView();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        listview = (ListView) contentView.findViewById(R.id.listview);
        listview.setBackgroundColor(Color.WHITE);
        listview.setVerticalScrollBarEnabled(false);
        ListAdpater adapter = new ListAdpater();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the clear row; clearing listbar also stops the focus listener
                // from opening the popup again.
                if ((position + 1) == listbar.size()) {
                    try {
                        listbar.clear();
                        // Deletes every stored keyword, including those saved during this session.
                        db.deleteAll(SearchPostBarEntity.class);
                        pop.dismiss();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Picking a keyword runs a new search for it from page 0.
                    et_message.setText(listbar.get(position));
                    delete.setVisibility(View.VISIBLE);
                    pop.dismiss();
                    page = 0;
                    tag = "0";
                    searchBarData();
                }
            }
        });
        et_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && listbar.size() > 0) {
                    newPopuwindow();
                }
            }
        });

    }

    /**
     * Builds a new PopupWindow on every call at the full popheight, shown 1 px below rel; the
     * layout listener in ListAdpater then shrinks it to fit.
     */
    private void newPopuwindow() {
        try {
            pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, popheight);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOutsideTouchable(false);
            pop.showAsDropDown(rel, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer on the UI thread, so replies are handled there. 2002 carries
     * the parsed reply map in msg.obj; any 2003 ends the loading indicators and rolls back a
     * load-more page.
     */
    @SuppressLint("HandlerLeak")
    Handler serchhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    search_bar_list.stopLoadMore();
                    search_bar_list.stopRefresh();
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String stateStr = DataUtils.getString(hashMap, "state");
                    // Undoes onLoadMore's page++ when a load-more fails, so the next pull asks for
                    // the same page again: page 2 becomes 3 and falls back to 2.
                    if (!stateStr.equals("10001") && tag.equals("1")) page--;
                    if (stateStr.equals("10001")) {
                        total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
                        // page is zero-based, so more pages remain while page < total_page - 1;
                        // with total_page 3, load-more stays on for pages 0 and 1 and turns off at
                        // page 2.
                        if (total_page - 1 > page) {
                            search_bar_list.setPullLoadEnable(true);
                        } else {
                            search_bar_list.setPullLoadEnable(false);
                        }
                        try {
                            ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
                                    .get("lists");
                            if (tag.equals("0")) {
                                list.clear();
                            }

                            // An empty page still reaches addAll, which adds nothing.
                            if (dataList.size() == 0) {
                                FDToastUtil.show(SearchPostBarActivity.this, "暂无数据");
                            }

                            list.addAll(dataList);
                            searchBarAdapter.notifyDataSetChanged();
                            try {
                                // Saves the untrimmed search text. A new keyword is stored with id
                                // 0; an existing one is deleted and saved again. listbar and
                                // entitys are not updated here.
                                if (!"".equals(et_message.getText().toString())) {
                                    entity = db.findFirst(Selector.from(SearchPostBarEntity.class).where("message",
                                            "=", et_message.getText().toString()));
                                    if (entity == null) {
                                        if (entity == null) {
                                            entity = new SearchPostBarEntity();
                                        }
                                        entity.setId(0);
                                        entity.setMessage(et_message.getText().toString());
                                        db.save(entity);
                                    } else {
                                        db.delete(entity);
                                        db.save(entity);
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (stateStr.equals("-10001")) {
                    } else if (stateStr.equals("-10002")) {
                        FDToastUtil.show(SearchPostBarActivity.this, R.string.relogin);
                        startActivity(new Intent(SearchPostBarActivity.this, LoginActivity.class));
                    } else if (stateStr.equals("-10004")) {
                        FDToastUtil.show(SearchPostBarActivity.this, "暂无数据");
                    }
                    search_bar_list.stopLoadMore();
                    search_bar_list.stopRefresh();
                    break;
                case 2003:
                    search_bar_list.stopLoadMore();
                    search_bar_list.stopRefresh();
                    if (tag.equals("1")) page--;
                    break;
            }
        }
    };

    /**
     * Pull-to-load starts off and is turned on only by a reply that reports more pages;
     * pull-to-refresh stays off, which leaves onRefresh empty.
     */
    private void init() {
        search_bar_list.setPullLoadEnable(false);
        search_bar_list.setPullRefreshEnable(false);
        search_bar_list.setXListViewListener(this);
        et_message.addTextChangedListener(this);
        et_message.setOnEditorActionListener(this);
        db = XutilsDB.getInstance(this);
        search_bar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is shifted down by one before indexing list, so position 1 maps
                // to list index 0.
                HashMap<String, Object> hasmap = list.get(position - 1);
                Intent intent = new Intent(SearchPostBarActivity.this, CircleBarCommentActivity.class);
                intent.putExtra("article_id", hasmap.get("article_id").toString());
                intent.putExtra("article_url", hasmap.get("url").toString());
                startActivity(intent);
            }
        });
    }

    private void setAdapter() {
        searchBarAdapter = new SearchBarAdapter(this, list);
        search_bar_list.setAdapter(searchBarAdapter);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Advances the page before asking for it; serchhandler rolls the page back if the request
     * fails.
     */
    @Override
    public void onLoadMore() {
        page++;
        tag = "1";
        searchBarData();
    }

    @OnClick({R.id.back_no_iv, R.id.delete, R.id.btn_search, R.id.et_message})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_no_iv:
                this.finish();
                break;
            case R.id.delete:
                et_message.setText("");
                if (listbar.size() > 0) {
                    newPopuwindow();
                }
                break;
            case R.id.btn_search:
                // When there is text and the popup is showing, the first press only closes the
                // popup. In every other case the search runs from page 0, including with empty
                // text.
                if (!"".equals(et_message.getText().toString()))
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                        break;
                    }
                page = 0;
                tag = "0";
                searchBarData();
                break;
        }
    }

    /**
     * Sends the raw, untrimmed text with the current page and count; the reply goes to
     * serchhandler, so callers must set page and tag first.
     */
    private void searchBarData() {
        String[] keys = {"keyword", "page", "count"};
        String[] velues = {et_message.getText().toString(), page + "", count_per_page + ""};
        NetManagement.getNetManagement(this).getJson(serchhandler, keys, velues, "http://" + Constant.HOST + "/quanba/index.php/forum/article/searchArticle", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Caches the trimmed text and shows the clear button only while some non-blank text is
        // present.
        msg = et_message.getText().toString().trim();
        if (!"".equals(s.toString().trim())) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Works like the search button but tests the trimmed text; it returns true for every action,
     * so all editor actions are consumed here.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                msg = et_message.getText().toString().trim();
                // 搜索
                if (!"".equals(msg))
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                        break;
                    }
                page = 0;
                tag = "0";
                searchBarData();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adapter for the history popup; a new row view is inflated on every getView call, with no
     * recycling.
     */
    class ListAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return listbar.size();
        }

        @Override
        public Object getItem(int position) {
            return listbar.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            View view = LayoutInflater.from(SearchPostBarActivity.this).inflate(R.layout.item_search_bar, null);

            TextView textview = (TextView) view.findViewById(R.id.tv_bar);
            TextView delete = (TextView) view.findViewById(R.id.delete);
            textview.setText(listbar.get(position));
            // Only row 0 measures its height once after layout. The popup height is its height
            // times the row count plus 3, capped at popheight: 80 px rows give 323 for 4 rows and
            // 400 instead of 483 for 6. update(-1, h) leaves the width unchanged.
            if (position == 0) {
                ViewTreeObserver vto2 = view.getViewTreeObserver();
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        itemheight = view.getHeight();
                        totalheight = itemheight * listbar.size() + 3;
                        pop.update(-1, totalheight > popheight ? popheight : totalheight);
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });
            }
            try {
                // The clear row hides its delete button and clears all history when its text is
                // tapped, as the item click does.
                if (position + 1 == listbar.size()) {
                    delete.setVisibility(View.GONE);
                    textview.setGravity(Gravity.CENTER);
                    textview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                listbar.clear();
                                db.deleteAll(SearchPostBarEntity.class);
                                pop.dismiss();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Removes the same position from listbar and entitys and deletes that database
                // row. The popup is resized with the last computed totalheight, and it closes once
                // only the clear row is left.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            listbar.remove(position);
                            db.delete(entitys.remove(position));
                            notifyDataSetChanged();
                            pop.update(-1, totalheight > popheight ? popheight : totalheight);
                            if (listbar.size() <= 1) {
                                pop.dismiss();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    /**
     * Starts at popheight until the layout listener in ListAdpater measures the rows.
     */
    private int totalheight = popheight;

}
