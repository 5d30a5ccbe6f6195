/*
 * Backs the daily task grid with a list of maps and picks one of two row layouts for each item
 * from its "is_complete" value. getItemViewType and getViewTypeCount tell the grid which recycled
 * views suit which rows. getView then inflates a view or reuses one through the matching holder,
 * and writes the task description and the gold amount prefixed with "+". setData swaps in a new
 * backing list and refreshes the grid.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EveryDayTaskAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<HashMap<String, Object>> res;

    public EveryDayTaskAdapter(Context context, ArrayList<HashMap<String, Object>> res) {
        this.context = context;
        this.res = res;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // "0" selects type 0, the item_everday_task_finish layout; any other value, including a
        // missing key, selects type 1.
        return "0".equals(DataUtils.getString(res.get(position), "is_complete")) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), or recycled
        // views could be handed to rows of the other layout.
        return 2;
    }

    @Override
    public int getCount() {
        return res.size();
    }

    @Override
    public Object getItem(int position) {
        return res.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder = null;
        ViewHolderFinish viewHolderFinish = null;

        // A recycled convertView always comes from a row of the same view type, so casting its tag
        // to that type's holder class in the else branch matches what was stored here.
        if (convertView == null) {
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.item_everday_task_finish, parent, false);
                viewHolderFinish = new ViewHolderFinish();
                viewHolderFinish.tv_every_task_name_finish = (TextView)convertView.findViewById(R.id.tv_every_task_name_finish);
                viewHolderFinish.tv_every_vusnbi_num_finish = (TextView)convertView.findViewById(R.id.tv_every_vusnbi_num_finish);
                convertView.setTag(viewHolderFinish);
            } else if (1 == type) {
                convertView = mInflater.inflate(R.layout.item_everyday_task, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_every_task_name = (TextView)convertView.findViewById(R.id.tv_every_task_name);
                viewHolder.tv_every_vusnbi_num = (TextView)convertView.findViewById(R.id.tv_every_vusnbi_num);
                convertView.setTag(viewHolder);
            }
        } else {
            if (type == 0) {
                viewHolderFinish = (ViewHolderFinish)convertView.getTag();
            } else if (1 == type) {
                viewHolder = (ViewHolder)convertView.getTag();
            }
        }

        if (type == 0){
            // For example, a vsun_gold of "5" displays "+5".
            viewHolderFinish.tv_every_vusnbi_num_finish.setText("+" + DataUtils.getString(res.get(position), "vsun_gold"));
            viewHolderFinish.tv_every_task_name_finish.setText(DataUtils.getString(res.get(position), "task_description"));
        } else if (1 == type){
            viewHolder.tv_every_vusnbi_num.setText("+" + DataUtils.getString(res.get(position), "vsun_gold"));
            viewHolder.tv_every_task_name.setText(DataUtils.getString(res.get(position), "task_description"));
        }
        return convertView;
    }

    public void setData(ArrayList<HashMap<String, Object>> list) {
        // A null or empty list is ignored, so this method cannot clear rows already shown.
        if (list != null && list.size() != 0) {
            this.res = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Holders keep the row's TextViews so binding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView tv_every_task_name;
        TextView tv_every_vusnbi_num;
    }

    private class ViewHolderFinish {
        TextView tv_every_task_name_finish;
        TextView tv_every_vusnbi_num_finish;
    }
}
