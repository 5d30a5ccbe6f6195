/*
 * Provides a filter popup for DrugSymptomActivity with two groups of checkboxes. The first two
 * boxes exclude each other, and so do the last three. Checkbox state is restored from and saved to
 * the shared BaseApplication.drugs_check flags, at indexes 0 to 4 in box order. Pressing the
 * confirm view turns the checked boxes into the static Constant.drug_category and
 * Constant.drug_type codes. It then closes the popup and calls the activity's onRefresh, which
 * reads those codes when requesting the list again.
 */
package com.norterix.net.calreto.drugs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.util.BaseApplication;

public class ShowDrugPop extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public DrugSymptomActivity mActivity;
	public CheckBox mCbBox_dp;
	public CheckBox mCbBox_otc;
	public CheckBox mCbBox_cm;
	public CheckBox mCbBox_wm;
	public CheckBox mCbBox_cn;
	/**
	 * The activity's toggle icon, reset to its default image whenever the popup is dismissed.
	 */
	public ImageView show_win;

	public interface ShowDrugPopListener {
		public void reSend(int type);
	}

	public ShowDrugPop(DrugSymptomActivity context, ImageView show_win) {
		super(context);
		// The activity is kept so that confirming can call its onRefresh.
		mActivity = context;
		this.show_win = show_win;
		initView(context);
	}

	/**
	 * 视图初始化
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		View mPopView = LayoutInflater.from(context).inflate(R.layout.pop_drug_item, null);
		mPopView.findViewById(R.id.rl_ok).setOnClickListener(this);
		mCbBox_dp = (CheckBox) mPopView.findViewById(R.id.drug_ck01);
		mCbBox_otc = (CheckBox) mPopView.findViewById(R.id.drug_ck02);
		mCbBox_cm = (CheckBox) mPopView.findViewById(R.id.drug_ck03);
		mCbBox_wm = (CheckBox) mPopView.findViewById(R.id.drug_ck04);
		mCbBox_cn = (CheckBox) mPopView.findViewById(R.id.drug_ck05);
		mCbBox_dp.setOnCheckedChangeListener(this);
		mCbBox_otc.setOnCheckedChangeListener(this);
		mCbBox_cm.setOnCheckedChangeListener(this);
		mCbBox_wm.setOnCheckedChangeListener(this);
		mCbBox_cn.setOnCheckedChangeListener(this);
		mCbBox_dp.setOnCheckedChangeListener(this);
		setContentView(mPopView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				show_win.setImageResource(R.drawable.show_win_default);
			}
		});
		// initCheck runs after the listeners are attached, so each restored check also passes
		// through onCheckedChanged.
		initCheck();
	}

	/**
	 * Box i ends up checked exactly when drugs_check[i] is true, for i from 0 to 4.
	 */
	private void initCheck() {
		if (BaseApplication.drugs_check[0]) {
			mCbBox_dp.setChecked(true);
		} else {
			mCbBox_dp.setChecked(false);
		}
		if (BaseApplication.drugs_check[1]) {
			mCbBox_otc.setChecked(true);
		} else {
			mCbBox_otc.setChecked(false);
		}
		if (BaseApplication.drugs_check[2]) {
			mCbBox_cm.setChecked(true);
		} else {
			mCbBox_cm.setChecked(false);
		}
		if (BaseApplication.drugs_check[3]) {
			mCbBox_wm.setChecked(true);
		} else {
			mCbBox_wm.setChecked(false);
		}
		if (BaseApplication.drugs_check[4]) {
			mCbBox_cn.setChecked(true);
		} else {
			mCbBox_cn.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ok:
			// onCheckedChanged leaves at most one box checked in this group, so this chain simply
			// picks that box. For example, with the second box checked, drug_category becomes "2",
			// drugs_check[0] becomes false and drugs_check[1] becomes true.
			if (mCbBox_dp.isChecked()) {
				Constant.drug_category = "1";
				BaseApplication.drugs_check[0] = true;
				BaseApplication.drugs_check[1] = false;
			} else if (mCbBox_otc.isChecked()) {
				Constant.drug_category = "2";
				BaseApplication.drugs_check[0] = false;
				BaseApplication.drugs_check[1] = true;
			} else {
				Constant.drug_category = "";
				BaseApplication.drugs_check[0] = false;
				BaseApplication.drugs_check[1] = false;
			}
			// The second group works the same way over indexes 2 to 4. For example, with the
			// fourth box checked, drug_type becomes "4" and only drugs_check[3] is true among
			// them.
			if (mCbBox_cm.isChecked()) {
				Constant.drug_type = "3";
				BaseApplication.drugs_check[2] = true;
				BaseApplication.drugs_check[3] = false;
				BaseApplication.drugs_check[4] = false;
			} else if (mCbBox_wm.isChecked()) {
				Constant.drug_type = "4";
				BaseApplication.drugs_check[2] = false;
				BaseApplication.drugs_check[3] = true;
				BaseApplication.drugs_check[4] = false;
			} else if (mCbBox_cn.isChecked()) {
				Constant.drug_type = "5";
				BaseApplication.drugs_check[2] = false;
				BaseApplication.drugs_check[3] = false;
				BaseApplication.drugs_check[4] = true;
			} else {
				Constant.drug_type = "";
				BaseApplication.drugs_check[2] = false;
				BaseApplication.drugs_check[3] = false;
				BaseApplication.drugs_check[4] = false;
			}
			// Dismissing first also restores the show_win icon through the dismiss listener. The
			// reload then starts from page 0.
			dismiss();
			// The list is requested again with the new Constant filters, from the first page.
			mActivity.onRefresh();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.drug_ck01:
			if (isChecked) {
				mCbBox_otc.setChecked(false);
			}
			break;
		case R.id.drug_ck02:
			if (isChecked) {
				mCbBox_dp.setChecked(false);
			}
			break;
		case R.id.drug_ck03:
			if (isChecked) {
				mCbBox_wm.setChecked(false);
				mCbBox_cn.setChecked(false);
			}
			break;
		case R.id.drug_ck04:
			if (isChecked) {
				mCbBox_cm.setChecked(false);
				mCbBox_cn.setChecked(false);
			}
			break;
		case R.id.drug_ck05:
			if (isChecked) {
				mCbBox_cm.setChecked(false);
				mCbBox_wm.setChecked(false);
			}
			break;
		default:
			break;
		}

	}
}
