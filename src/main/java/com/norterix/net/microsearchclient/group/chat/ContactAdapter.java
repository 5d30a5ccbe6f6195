/*
 * Adapter for a contact list of maps. It groups rows by their letter value, shows a letter header
 * on the first row of each group, exposes the groups as sections for Sidebar, and filters by
 * nickname or phone. Rows are assumed to be sorted by letter, because both the header test and the
 * section positions look only at neighbours and first occurrences. Filtering always starts again
 * from the full copy kept in all, so one query never narrows the next.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录列表：按首字母 letter 分组（供 Sidebar 跳转），getFilter 按昵称、手机号筛选
 */
public class ContactAdapter extends ArrayAdapter<HashMap<String, Object>> implements SectionIndexer {

	private final int res;
	/** 筛选前的全部联系人 */
	private final List<HashMap<String, Object>> all;
	/**
	 * Parallel lists rebuilt by getSections: sections.get(i) is a letter and positions.get(i) is
	 * the first row that carries it.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> positions = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, ArrayList<HashMap<String, Object>> objects) {
		super(context, resource, objects);
		this.res = resource;
		// Copied because ArrayAdapter keeps objects as its backing list, and the clear in
		// publishResults would otherwise wipe the source that filtering reads.
		this.all = new ArrayList<HashMap<String, Object>>(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		HashMap<String, Object> user = getItem(position);
		String letter = DataUtils.getString(user, "letter");
		TextView header = (TextView) convertView.findViewById(R.id.header);
		// 每组第一个显示字母
		boolean first = position == 0 || !letter.equals(DataUtils.getString(getItem(position - 1), "letter"));
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		header.setText(letter);
		((TextView) convertView.findViewById(R.id.name)).setText(DataUtils.getString(user, "user_name"));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		// The placeholder is set first because a recycled row may still show another contact's
		// avatar; an empty thumb address keeps the placeholder.
		avatar.setImageResource(R.drawable.center_top_pic);
		String head = DataUtils.getString(user, "head_portrait_thumb");
		if (!"".equals(head)) {
			ImageLoader.getInstance().displayImage(head, avatar);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		sections.clear();
		positions.clear();
		for (int i = 0; i < getCount(); i++) {
			String letter = DataUtils.getString(getItem(i), "letter");
			if (!sections.contains(letter)) {
				sections.add(letter);
				positions.add(i);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Reads positions as getSections last filled it, so getSections must run first, as Sidebar
		// does.
		return positions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Rebuilds the sections so the index matches the current, possibly filtered, rows; a
		// letter not found gives -1.
		getSections();
		return sections.indexOf(DataUtils.getString(getItem(position), "letter"));
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or blank query matches every contact, since every string contains the
				// empty string.
				String text = constraint == null ? "" : constraint.toString().trim();
				List<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> user : all) {
					if (DataUtils.getString(user, "user_name").contains(text)
							|| DataUtils.getString(user, "phone").contains(text)) {
						found.add(user);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Auto-notify is off so clear and addAll cause one refresh at the end instead of
				// two.
				setNotifyOnChange(false);
				clear();
				addAll((List<HashMap<String, Object>>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
