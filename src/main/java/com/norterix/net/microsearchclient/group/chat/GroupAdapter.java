/*
 * Draws the group member grid: each member cell shows a nickname and avatar, and two extra cells
 * after the members open GroupPickContactsActivity to add or remove members. Drawing member cells
 * also sets the public is_admin flag, which ChatRoomDetailsActivity reads to choose its exit,
 * rename and cleanup paths. The flag stays true until the cell of the logged-in user, marked
 * admin, has been drawn. The context must be a ChatRoomDetailsActivity, since the constructor
 * casts it.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群聊成员
 * 
 */
public class GroupAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private int res;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * True means the logged-in user has not yet been seen as an admin; only getView changes it,
	 * always to false, and this class never sets it back.
	 */
	public boolean is_admin = true; // 用来设置+-按钮的显示与否
	ChatRoomDetailsActivity context;
	private String groupId;

	public GroupAdapter(Context context, int textViewResourceId,
						ArrayList<HashMap<String, Object>> list, String groupId) {
		super(context, textViewResourceId, list);
		this.list = list;
		res = textViewResourceId;
		this.context = (ChatRoomDetailsActivity) context;
		this.groupId = groupId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(res, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);

			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout button = (LinearLayout) convertView
				.findViewById(R.id.button_avatar);
		// 群成员管理 删除
		if (position == getCount() - 1) {
			holder.textView.setText("");
			holder.imageView.setImageResource(R.drawable.smiley_minus_btn); // 减
			// 当为管理员的时候才显示移除按钮
			if (is_admin) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								GroupPickContactsActivity.class).putExtra(
								"groupId", groupId).putExtra("delete", "ture"));
						// Both extra cells finish the details screen after starting the picker.
						context.finish();
					}
				});
			}

		} else if (position == getCount() - 2) { // 群成员加入
			holder.textView.setText("");
			holder.imageView.setImageResource(R.drawable.smiley_add_btn);
			convertView.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GroupPickContactsActivity.class);
					intent.putExtra("groupId", groupId);
					context.startActivity(intent);
					context.finish();
				}
			});

		} else {

			String username = list.get(position).get("nickname").toString()
					.trim();
			String head_address = list.get(position)
					.get("head_portrait_thumb").toString().trim();

			convertView.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);

			// Flips is_admin only for an admin row whose user_id equals the saved member_ids.
			if ("1".equals(list.get(position).get("is_admin").toString())) {
				if (FDSharedPreferencesUtil
						.get(context, "CalreTo", "member_ids").equals(
								list.get(position).get("user_id").toString())) {// 判断发送过来的是不是管理员  并且将我的id  和管理员id相等   调用管理员方法
					is_admin = false;
				}
			}

			holder.textView.setText(username);
			// 判断头像地址是否为空
			if (head_address != null && !"".equals(head_address)) {
				ImageLoader.getInstance().displayImage(head_address,
						holder.imageView);
			}else{
				holder.imageView.setImageResource(R.drawable.ic_tab_my_press);
			}

			// 点击头像事件
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// The two extra positions hold the add and remove cells; they have no entry in list.
		return super.getCount() + 2;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}

}
