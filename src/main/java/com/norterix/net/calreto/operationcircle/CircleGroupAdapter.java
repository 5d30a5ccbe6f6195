/*
 * Binds circle member maps to a grid and appends two action cells after them. getCount reports the
 * list size plus 2, so the second-to-last position is an add button and the last is a remove
 * button. The admin flag given to the constructor decides which activity type the context is cast
 * to, and the click handlers start PickContactActivity for a result through whichever of context
 * or mcontext is set. Member cells read "nickname", "head_portrait_thumb" and "is_admin" from each
 * map.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 圈成员列表的 Adapter,末尾附加添加和删除按钮
 */
public class CircleGroupAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private final ArrayList<HashMap<String, Object>> list;
	private final int res;
	CircleCardActivity context;
	CircleCardAdminActivity mcontext;
	private final String groupId;
	/**
	 * is_admin starts true, which hides the remove cell. getView sets it to false once it draws a
	 * member whose "is_admin" is "1" while mcontext is set. When is_atten is true on the non-admin
	 * screen, the add cell only shows a toast.
	 */
	public boolean is_admin = true;
	public boolean is_atten = false;

	public CircleGroupAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, Object>> list, String groupId,
			boolean admin) {
		// The same list goes to the superclass, so super.getCount follows its size.
		super(context, textViewResourceId, list);
		this.list = list;
		this.res = textViewResourceId;
		// admin false needs a CircleCardActivity and admin true needs a CircleCardAdminActivity;
		// any other context type fails the cast. Exactly one of the two fields is set.
		if (!admin) {
			this.context = ((CircleCardActivity) context);
		} else {
			this.mcontext = ((CircleCardAdminActivity) context);
		}
		this.groupId = groupId;
	}

	/**
	 * @Description:缓存类
	 **/
	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public int getCount() {
		// For example, 3 members give 5 cells: positions 0 to 2 are members, 3 is add and 4 is
		// remove.
		return super.getCount() + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New views are inflated and tagged with a ViewHolder; recycled views reuse the tagged
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(res, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LinearLayout button = (LinearLayout) convertView
				.findViewById(R.id.button_avatar);

		// The remove cell's visibility depends on is_admin as it stands when this cell is drawn,
		// since member cells can change that flag.
		if (position == getCount() - 1) {
			holder.textView.setText("");
			holder.imageView.setImageResource(R.drawable.smiley_minus_btn);
			if (is_admin) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mcontext, PickContactActivity.class);
						intent.putExtra("groupId", groupId);
						intent.putExtra("delete", "true");
						// Request code 5 equals CircleCardAdminActivity.REQUEST_CODE, so the
						// result goes through that activity's onActivityResult.
						mcontext.startActivityForResult(intent, 5);
					}
				});
			}

		} else if (position == getCount() - 2) {
			holder.textView.setText("");
			holder.imageView.setImageResource(R.drawable.smiley_add_btn);
			convertView.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null context means the admin screen, which invites with the is_admin extra
					// and request code 5. On the other screen, a non-visitor invites with request
					// code 16, and a visitor only gets a toast.
					if (context == null) {
						Intent intent = new Intent(mcontext, PickContactActivity.class);
						intent.putExtra("groupId", groupId);
						intent.putExtra("is_admin", true);
						mcontext.startActivityForResult(intent, 5);
					} else if (!is_atten) {
						Intent intent = new Intent(context, PickContactActivity.class);
						intent.putExtra("groupId", groupId);
						context.startActivityForResult(intent, 16);
					} else {
						CommonUtils.showToast("您是游客,不能邀请好友");
					}

				}
			});
		} else {
			String username = list.get(position).get("nickname").toString()
					.trim();
			String head_address = list.get(position)
					.get("head_portrait_thumb").toString().trim();

			// A recycled view may have been the hidden remove cell, so member cells reset it to
			// visible.
			convertView.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);

			if (list.get(position).get("is_admin").toString().equals("1")) {
				if (mcontext != null) {
					is_admin = false;
				}
			}

			holder.textView.setText(username);

			// An empty thumbnail address falls back to a built-in avatar drawable.
			if ((head_address == null) || ("".equals(head_address))) {
				holder.imageView.setImageResource(R.drawable.ic_tab_my_press);
			} else {
				ImageLoader.getInstance().displayImage(head_address,
						holder.imageView);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;

	}

}
