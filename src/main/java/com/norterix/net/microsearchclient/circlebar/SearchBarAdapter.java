/*
 * Binds search-result rows. Each row shows a thumbnail, title, content, comment count and add time
 * from one HashMap in the list held by BaseListAdapter. bindView reuses convertView when one is
 * given, resolves the row's views into the adapter's fields with initVIew, then fills them from
 * list.get(position) with setData. These fields point only at the row being bound, so initVIew
 * must run before setData.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class SearchBarAdapter extends BaseListAdapter<HashMap<String, Object>> {

    private final Context context;
    private TextView title;
    private ImageView head;
    private TextView content;
    @SuppressWarnings("unused")
    private TextView btn_hot_attention;
    private TextView number, time;
    /**
     * The row map of the most recent bind; overwritten on every call.
     */
    private HashMap<String, Object> map;


    public SearchBarAdapter(Context activity, List<HashMap<String, Object>> list) {
        super(activity, list);
        context = activity;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bar_search, parent, false);
        }
        initVIew(convertView);
        setData(position);
        return convertView;
    }

    /**
     * Reads the five keys through DataUtils.getString and trims each value; "count_comment" goes
     * to number and "add_time" to time unchanged, with no formatting.
     */
    private void setData(int position) {
        map = list.get(position);

        String headurl = DataUtils.getString(map, "head_portrait_thumb").toString().trim();
        String str_content = DataUtils.getString(map, "content").toString().trim();
        String str_number = DataUtils.getString(map, "count_comment").toString().trim();
        String str_title = DataUtils.getString(map, "title").toString().trim();
        String add_time = DataUtils.getString(map, "add_time").toString().trim();

        // ImageLoader fetches the thumbnail URL and puts it into head, the view resolved for this
        // row.
        ImageLoader.getInstance().displayImage(headurl, head);
        title.setText(str_title);
        content.setText(str_content);
        number.setText(str_number);
        time.setText(add_time);
    }


    /**
     * Resolves views inside convertView, so on a recycled row the fields are pointed at that row's
     * views again before setData writes to them.
     */
    private void initVIew(View convertView) {
        title = ViewHolder.get(convertView, R.id.title);
        content = ViewHolder.get(convertView, R.id.content);
        number = ViewHolder.get(convertView, R.id.number);
        time = ViewHolder.get(convertView, R.id.time);
        head = ViewHolder.get(convertView, R.id.head);
    }


}
