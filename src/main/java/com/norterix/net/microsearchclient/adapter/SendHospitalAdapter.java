/*
 * Binds one consultation-recommended hospital per row from a list of maps. initView finds the
 * row's views, and getData reads trimmed strings for the given position into adapter-level fields.
 * setData then writes those strings to the views with label prefixes and loads the logo through
 * the shared ImageLoader. Each row's consult icon gets a fresh ConsultClick, which acts only when
 * the stored login flag is not "true", by opening the login screen.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 会诊推荐医院适配器
 */
public class SendHospitalAdapter extends BaseListAdapter<HashMap<String, Object>> {

	/**
	 * Views and values of the row currently being bound; every bindView call overwrites them.
	 */
	private TextView tv_hospital_name, tv_hospital_phone, tv_hospital_address,
			tv_hospital_specialize;
	private ImageView iv_hospital_logo,iv_consult;
	private String hospital_name, hospital_phone, hospital_address,
			hospital_specialize, hospital_logo;

	public SendHospitalAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.send_hospital_list_item,
					parent, false); // 装载自定义视图
		}
		// Order matters: views must be found and values read before setData writes them, and
		// iv_consult must be looked up before the listener is attached.
		initView(convertView);
		getData(position);
		// Attached on every bind, so a recycled view's icon refers to this row's data.
		iv_consult.setOnClickListener(new ConsultClick(mContext,list.get(position),position));
		setData();

		return convertView;
	}

	/**
	 * 获取信息
	 */
	private void getData(int position) {

		// Each key is read with DataUtils.getString, converted with toString and trimmed.
		hospital_name = DataUtils.getString(list.get(position),
				"hospital_name").toString().trim();
		hospital_address = DataUtils.getString(list.get(position),
				"address").toString().trim();
		hospital_phone = DataUtils.getString(list.get(position), "phone")
				.toString().trim();
		hospital_specialize = DataUtils.getString(list.get(position),
				"project").toString().trim();
		hospital_logo = DataUtils.getString(list.get(position),
				"hospital_pic").toString().trim();

	}

	/**
	 * 初始化
	 * 
	 * @param convertView
	 */
	private void initView(View convertView) {

		tv_hospital_name = (TextView) ViewHolder.get(convertView,
				R.id.tv_hospital_name);
		tv_hospital_address = (TextView) ViewHolder.get(convertView,
				R.id.tv_hospital_address);
		tv_hospital_phone = (TextView) ViewHolder.get(convertView,
				R.id.tv_hospital_phone);
		tv_hospital_specialize = (TextView) ViewHolder.get(convertView,
				R.id.tv_hospital_specialize);
		iv_hospital_logo = (ImageView) ViewHolder.get(convertView,
				R.id.iv_hospital_logo);
		iv_consult=(ImageView) ViewHolder.get(convertView,
				R.id.iv_consult);
	}

	/**
	 * 设置显示的数据
	 */
	private void setData() {
		tv_hospital_name.setText(hospital_name);
		// Address, phone and core projects are shown behind fixed Chinese labels; the name is
		// shown as it is.
		tv_hospital_address.setText("地址:" + hospital_address);
		tv_hospital_phone.setText("电话:" + hospital_phone);
		tv_hospital_specialize.setText("核心项目:" + hospital_specialize);
		// The logo is loaded with no fallback image.
		ImageLoader.getInstance().displayImage(hospital_logo, iv_hospital_logo);
	}

/**
 * One instance is made per bind. Its intent starts null and is only assigned when the user is not
 * logged in.
 */
class ConsultClick implements View.OnClickListener {
	Context context;
	HashMap<String, Object> map;
	int position;
	Intent intent=null;
	public ConsultClick(Context context, HashMap<String, Object> map,int position) {
		this.context = context;
		this.map = map;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_consult:
				// The user counts as logged in only when the "loging" entry of the "CalreTo"
				// preferences equals "true".
				if (!"true".equals(FDSharedPreferencesUtil.get(
						context, "CalreTo",
						"loging"))) {
					intent = new Intent(context,
							LoginActivity.class);
				}
				// only the login screen is launched; nothing to start otherwise
				if (intent != null) {
					context.startActivity(intent);
				}

			break;
		default:
			break;
		}
	}
	
}	

}
