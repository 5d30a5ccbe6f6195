/*
 * Binds each hospital row from a map of string fields to the name, address, phone, core-project
 * text and logo views, and wires the consult icon. For each row, bindView runs initView, then
 * getData, then setData, and these pass data through adapter-wide fields that only hold the
 * current row's values. The consult click checks a stored login flag. If it is set, the click
 * builds a chat intent from the row's map. If it is not, the click opens LoginActivity.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 医院列表
 * 
 */
public class HospitalAdapter extends BaseListAdapter<HashMap<String, Object>> {

	public HospitalAdapter(Context c,
			List<HashMap<String, Object>> arrayList) {
		// The list and context go to BaseListAdapter, which exposes them here as list, mContext
		// and mInflater.
		super(c, arrayList);
	}

	/**
	 * Shared by every row: initView overwrites these views on each bind, so they point at the row
	 * bound most recently.
	 */
	private ImageView iv_hospital_logo, iv_consult;
	private TextView tv_hospital_name, tv_hospital_address, tv_hospital_phone,
			tv_hospital_specialize;
	/**
	 * Scratch values for the row being bound. getData fills them and setData reads them, so
	 * getData must run first.
	 */
	private String hospital_name, hospital_address, hospital_phone,
			hospital_specialize, hospital_logo;

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_hospital_item,
					parent, false);
		}

		initView(convertView);
		// A fresh ConsultClick is attached on every bind, replacing any listener left on a
		// recycled view, and it captures this row's map and position.
		getData(position);
		iv_consult.setOnClickListener(new ConsultClick(mContext, list.get(position),position));
		setData();
		return convertView;
	}

	private void getData(int position) {
		// Every value is trimmed, so whitespace-only data ends up as an empty string.
		hospital_name = DataUtils.getString(list.get(position), "hospital_name")
				.toString().trim();
		hospital_address = DataUtils.getString(list.get(position), "address")
				.toString().trim();
		hospital_phone = DataUtils.getString(list.get(position), "phone")
				.toString().trim();
		hospital_specialize = DataUtils.getString(list.get(position), "project")
				.toString().trim();
		hospital_logo = DataUtils.getString(list.get(position), "hospital_pic")
				.toString().trim();
	}

	private void initView(View convertView) {
		tv_hospital_name = ViewHolder.get(convertView, R.id.tv_hospital_name);
		tv_hospital_address = ViewHolder.get(convertView,
				R.id.tv_hospital_address);
		tv_hospital_phone = ViewHolder.get(convertView, R.id.tv_hospital_phone);
		tv_hospital_specialize = ViewHolder.get(convertView,
				R.id.tv_hospital_specialize);
		iv_hospital_logo = ViewHolder.get(convertView, R.id.iv_hospital_logo);
		iv_consult = ViewHolder.get(convertView, R.id.iv_consult);
	}

	private void setData() {
		tv_hospital_name.setText(hospital_name);
		tv_hospital_address.setText("地址:" + hospital_address);
		tv_hospital_phone.setText("电话:" + hospital_phone);
		tv_hospital_specialize.setText("核心项目:" + hospital_specialize);
		// A missing or empty picture URL shows the bundled hosp_back drawable. Setting it
		// explicitly also replaces a logo left on a recycled row.
		if (hospital_logo == null || "".equals(hospital_logo)) {
			iv_hospital_logo.setImageResource(R.drawable.hosp_back);
		} else {
			ImageLoader.getInstance().displayImage(hospital_logo,
					iv_hospital_logo);
		}
	}

	/**
	 * Click handler for the consult button. It reads the login flag stored under
	 * "CalreTo"/"loging" and starts either the chat screen or LoginActivity.
	 */
	class ConsultClick implements View.OnClickListener {
		/**
		 * Assigned in onClick and left null when the row has no customer account and the click
		 * ends in a toast.
		 */
		Intent intent = null;
		Context context;
		HashMap<String, Object> map;
		int position;

		public ConsultClick(Context context, HashMap<String, Object> map,int position) {
			this.context = context;
			this.map = map;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// Only the iv_consult id is handled, so a click from any other view does nothing.
			switch (v.getId()) {
			case R.id.iv_consult:
				// 判断当前用户是否已经登录
				if ("true".equals(FDSharedPreferencesUtil.get(context,
						"CalreTo", "loging"))) {
					// The account is looked up again through the stored position at click time,
					// while the other extras come from the captured map.
					String account = DataUtils.getString(list.get(position),
							"customer_account");
					// A row without customer_account shows a toast and stops here, so no activity
					// is started.
					if (account == null || "".equals(account)) {
						Toast.makeText(mContext, "该医院暂时不提供客服服务", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					intent = new Intent(mContext, ChatWithDoctorActivity.class);
					// 是否认证
					intent.putExtra("is_authen",
							DataUtils.getString(map, "is_authen"));
					intent.putExtra("doc_id",
							DataUtils.getString(map, "hospital_id"));
					// These puts write doc_id, doc_name and doc_head_thumbnail into the row's own
					// map, so the keys stay in the list data after the click. They must come
					// before loadDetail so the detail reflects them.
					map.put("doc_id", DataUtils.getString(map, "customer_id"));
					map.put("doc_name",
							DataUtils.getString(map, "hospital_name"));
					map.put("doc_head_thumbnail", DataUtils.getString(map,
							"hospital_head_thumbnail"));
					intent.putExtra("detail", AppDataUtil.loadDetail(map));
					intent.putExtra(
							"account",
							DataUtils.getString(list.get(position),
									"customer_account"));
				} else {
					intent = new Intent(context, LoginActivity.class);
				}
				context.startActivity(intent);
				break;
			}

		}

	}
}
