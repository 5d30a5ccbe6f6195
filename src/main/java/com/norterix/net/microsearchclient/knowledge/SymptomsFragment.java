/*
 * Shows a tappable body diagram in which each part image opens SymptomsRetrievalActivity with the
 * id and name of one HumanBody list entry, picked by a fixed index per image. A sex toggle is kept
 * both in tagSex and in the shared Constant.SEX. It swaps the background, the icon and the iv16
 * artwork, and it decides which of two list entries iv16 opens. onResume re-reads Constant.SEX and
 * Constant.AGE each time the fragment comes back to the foreground, so values changed elsewhere
 * show up. It relies on initView having bound the views in onCreateView.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.model.HumanBody;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SymptomsFragment extends Fragment implements View.OnClickListener {
	private Intent intent;
	private LinearLayout ll_sex;
	private ImageView iv_sex,iv16;
	private TextView tv_sex, tv_age;
	/**
	 * A value of "1" selects the male drawables and list entry 10 for iv16, and any other value
	 * ("2" as set here) selects the female drawables and entry 11. It stays "1" until onResume or
	 * the toggle changes it.
	 */
	private String tagSex = "1";
	/**
	 * onClick indexes this list directly with positions 0 to 16, so it must hold at least 17 maps,
	 * each with "body_id" and "body_name" keys read through DataUtils.getString.
	 */
	private ArrayList<HashMap<String, Object>> humanBodyList;

	public SymptomsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_symptoms, container,
				false);
		initView(view);

		return view;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public void onResume() {
		super.onResume();
		// Constant.SEX is matched with contains rather than equals, so any value holding one of
		// the two characters picks that branch, and the female check runs first. If the value
		// holds neither character, tagSex and the widgets keep their earlier state.
		if (Constant.SEX.contains("女")) {
			tagSex = "2";
			tv_sex.setText("女");
			ll_sex.setBackgroundResource(R.drawable.woman_background);
			iv_sex.setImageResource(R.drawable.icon_female);
			// The label ends up showing the full Constant.SEX text, replacing the single character
			// set a few lines above.
			tv_sex.setText(Constant.SEX);
			iv16.setImageResource(R.drawable.icon_parts_woman_genitals);
		}else if(Constant.SEX.contains("男")){
			tagSex = "1";
			tv_sex.setText("男");
			ll_sex.setBackgroundResource(R.drawable.man_background);
			iv_sex.setImageResource(R.drawable.icon_male);
			tv_sex.setText(Constant.SEX);
			iv16.setImageResource(R.drawable.icon_parts_man_genitals);
		}
		// Constant.AGE holds a birth date in yyyy-MM-dd form, not a count of years. When it is
		// null or empty, tv_age is left exactly as it was.
		if(Constant.AGE!=null&&!"".equals(Constant.AGE)){
			tv_age.setVisibility(View.VISIBLE);
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
			java.util.Date dbDate;
			try {
				dbDate = formatter.parse(Constant.AGE);
				// The age is turned into a string so that a zero result can get the under-one
				// label. For example, a birth date a few months back gives "0" and that label,
				// while a result of 5 shows "5" followed by the years suffix.
				String qq =TimeUtil.getAge(dbDate)+"";
				if("0".equals(qq)){
					tv_age.setText("1岁以下");
				}else{
					tv_age.setText(TimeUtil.getAge(dbDate)+"岁");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		 
	}

	/**
	 * Binds the widgets and registers this fragment as the click listener for every body image and
	 * the sex icon. iv16 is kept as a field because its image is swapped per sex, and all fields
	 * used by onResume must be set here before it runs.
	 */
	private void initView(View view) {
		humanBodyList = new ArrayList<HashMap<String, Object>>();
		humanBodyList = HumanBody.getHumanBody();
		ll_sex = (LinearLayout) view.findViewById(R.id.ll_sex);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		view.findViewById(R.id.iv11).setOnClickListener(this);
		view.findViewById(R.id.iv12).setOnClickListener(this);
		view.findViewById(R.id.iv13).setOnClickListener(this);
		view.findViewById(R.id.iv14).setOnClickListener(this);
		view.findViewById(R.id.iv15).setOnClickListener(this);
		view.findViewById(R.id.iv15).setOnClickListener(this);
		iv16=(ImageView) view.findViewById(R.id.iv16);
		iv16.setOnClickListener(this);
		view.findViewById(R.id.iv17).setOnClickListener(this);
		view.findViewById(R.id.iv18).setOnClickListener(this);
		view.findViewById(R.id.iv21).setOnClickListener(this);
		view.findViewById(R.id.iv22).setOnClickListener(this);
		view.findViewById(R.id.iv23).setOnClickListener(this);
		view.findViewById(R.id.iv24).setOnClickListener(this);
		view.findViewById(R.id.iv25).setOnClickListener(this);
		view.findViewById(R.id.iv26).setOnClickListener(this);
		view.findViewById(R.id.iv27).setOnClickListener(this);
		view.findViewById(R.id.iv28).setOnClickListener(this);
		iv_sex.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each part case builds a new Intent with the extras "kb_body_parts_id" and
		// "kb_body_parts_name", which SymptomsRetrievalActivity reads back in initData. Image ids
		// do not follow list order; for example, iv11 uses index 6 and iv21 uses index 0.
		// Reordering HumanBody therefore changes which part each image opens.
		switch (v.getId()) {
		case R.id.iv11:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(6), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(6), "body_name"));
			startActivity(intent);
			break;

		case R.id.iv12:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(12), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(12), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv13:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(13), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(13), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv14:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(16), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(16), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv15:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(9), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(9), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv16:
			// The same image opens entry 10 or entry 11 depending on the current tagSex, so
			// toggling changes its destination without rebinding the listener.
			if ("1".equals(tagSex)) {
				intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
				intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(10), "body_id"));
				intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(10), "body_name"));
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
				intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(11), "body_id"));
				intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(11), "body_name"));
				startActivity(intent);

			}
			break;

		case R.id.iv17:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(14), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(14), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv18:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(5), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(5), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv21:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(0), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(0), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv22:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(1), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(1), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv23:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(2), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(2), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv24:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(3), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(3), "body_name"));
			startActivity(intent);

			break;
		case R.id.iv25:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(4), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(4), "body_name"));
			startActivity(intent);
			break;
		case R.id.iv26:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(8), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(8), "body_name"));
			startActivity(intent);
			break;
		case R.id.iv27:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(7), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(7), "body_name"));
			startActivity(intent);
			break;
		case R.id.iv28:
			intent = new Intent(getActivity(), SymptomsRetrievalActivity.class);
			intent.putExtra("kb_body_parts_id", DataUtils.getString(humanBodyList.get(15), "body_id"));
			intent.putExtra("kb_body_parts_name", DataUtils.getString(humanBodyList.get(15), "body_name"));
			startActivity(intent);
			break;
		// Flips tagSex and writes the bare single character into Constant.SEX, so the next
		// onResume and any other reader of Constant.SEX see the new choice.
		case R.id.iv_sex:
			if ("1".equals(tagSex)) {
				tagSex = "2";
				tv_sex.setText("女");
				Constant.SEX = "女";
				iv16.setImageResource(R.drawable.icon_parts_woman_genitals);
				ll_sex.setBackgroundResource(R.drawable.woman_background);
				iv_sex.setImageResource(R.drawable.icon_female);
			} else {
				tagSex = "1";
				tv_sex.setText("男");
				Constant.SEX = "男";
				iv16.setImageResource(R.drawable.icon_parts_man_genitals);
				ll_sex.setBackgroundResource(R.drawable.man_background);
				iv_sex.setImageResource(R.drawable.icon_male);
			}
			break;

		default:
			break;
		}

	}
}
