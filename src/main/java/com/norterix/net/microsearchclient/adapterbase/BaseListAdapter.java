/*
 * Base for list adapters. It holds the data list, the context and an inflater, answers count and
 * item lookups from the list, and passes getView on to the subclass's bindView.
 */
package com.norterix.net.microsearchclient.adapterbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 list 中，子类在 bindView 中绑定每一行
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	public List<T> list;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

	/**
	 * 追加数据并刷新
	 */
	public void addAll(List<T> data) {
		// This appends into the list object given to the constructor or to setList, so the
		// caller's own list changes too.
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 替换数据并刷新
	 */
	public void setList(ArrayList<T> data) {
		// Only the reference is swapped; the old list is left as it was.
		this.list = data;
		notifyDataSetChanged();
	}
}
