/*
 * Shows one RadioButton per QuestionBean with the option name, checked when the bean reports
 * isSelected.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.knowledge.QuestionBean;

import java.util.List;

/**
 * 症状问答的选项（单选）：一个问题（kb_question_id）的各选项，选中的一项打勾
 */
public class SymptomDialogAdapter extends BaseListAdapter<QuestionBean> {

	public SymptomDialogAdapter(Context context, List<QuestionBean> list, String kb_question_id, int optionCount) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_symptom_dialog, parent, false);
		}
		RadioButton rb_option = ViewHolder.get(convertView, R.id.rb_option);
		rb_option.setText(list.get(position).getOptions_name());
		// The checked state comes only from the beans and is set on every bind, so a recycled row
		// never keeps another option's tick; keeping to a single choice is up to whoever updates
		// the beans.
		rb_option.setChecked(list.get(position).isSelected());
		return convertView;
	}
}
