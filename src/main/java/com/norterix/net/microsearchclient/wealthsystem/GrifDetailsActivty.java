/*
 * Shows one gift's details and turns the same screen into an exchange form, then posts the
 * exchange request. init reads present_id and present_type from the launching Intent, sets the
 * title and the label of the shared address/QQ field, and calls getDetails, whose reply reaches
 * mHandler and fills the views. The flag field switches between detail mode and form mode in
 * onclick. A second press of the action button in form mode runs commit, which checks fields by
 * gift type and calls putCommit. Its reply goes to mHandler1, which opens ExchangeResultActivity
 * on success. getData runs before each request, so credentials are read from preferences each
 * time.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 礼品详情
 */

@ContentView(R.layout.activity_grifdetails)
public class GrifDetailsActivty extends Activity {
//1: 实物  2：虚拟 3:优惠券
	@ViewInject(R.id.iv_pic)
	ImageView iv_pic;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_grade)
	TextView tv_grade;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.tv_introduction)
	TextView tv_introduction;
	@ViewInject(R.id.chang_or_commit)
	Button chang_or_commit;
	@ViewInject(R.id.cancel)
	TextView cancel;
	int exchange_count;//兑换次数
	int surplus_count;//剩余可兑换次数:
	String present_name;//礼品名称
	String present_pic;//礼品图片
	String price;//礼品价格(微寻币)
	int grade;//礼品等级
	String introduction;//	礼品介绍
	int total;//礼品总数
	int is_deleted;//	是否删除
	String add_time;//记录添加时间
	ImageUtils imageUtils;
	@ViewInject(R.id.rl_chang)
	LinearLayout rl_chang;
	@ViewInject(R.id.rl_commit)
	LinearLayout rl_commit;
	@ViewInject(R.id.tv_back_public_title)
	TextView tv_title;
	/**
	 * False means detail mode (rl_chang shown, button reads 兑换, cancel hidden); true means form
	 * mode (rl_commit shown, button reads 提交, cancel visible).
	 */
	boolean flag=false;
	String present_id;
	String user_id;
	String user_shipping_id;
	/**
	 * These start as empty strings and are overwritten from the form in commit before each
	 * submission.
	 */
	String shipping_address="";
	String shipping_name="";
	String phone="";
	String qq_code="";
	/**
	 * Read from the Intent with -1 as default; a value outside 1 to 3 leaves the title and field
	 * label at their layout defaults, and commit then sends nothing.
	 */
	int present_type;

	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_tel)
	EditText et_tel;
	@ViewInject(R.id.et_qq_address)
	EditText et_qq_address;

	@ViewInject(R.id.tv_qq_address)
	TextView tv_qq_address;
	@ViewInject(R.id.rl_qq_address)
	LinearLayout rl_qq_address;

	Context context;

	String client_key, device_id, token;
	String vsun_gold = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}


	/**
	 * The action button works in two steps: the first press (flag false) only switches to the
	 * form, and the second press (flag true) submits; cancel acts only in form mode and switches
	 * back, so each mode change flips flag exactly once.
	 */
	@OnClick({R.id.iv_back_public_title,R.id.cancel,R.id.chang_or_commit})
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_public_title:
				finish();
				break;
			case R.id.cancel:
				//点击按钮
				if (flag) {
					cancel.setVisibility(View.GONE);
					chang_or_commit.setText("兑换");
					rl_chang.setVisibility(View.VISIBLE);
					rl_commit.setVisibility(View.GONE);
					if (1 == present_type) {
						tv_title.setText("实物礼品详情");
					}else if(present_type == 2){
						tv_title.setText("虚拟礼品详情");
					}else if(present_type == 3) {
						tv_title.setText("优惠卷详情");
					}

					// Flipped only inside the branch, so pressing cancel in detail mode changes
					// nothing.
					flag = !flag;
				}
				break;
			case R.id.chang_or_commit:
				//点击按钮
				if (!flag) {
					chang_or_commit.setText("提交");
					cancel.setVisibility(View.VISIBLE);
					rl_chang.setVisibility(View.GONE);
					rl_commit.setVisibility(View.VISIBLE);
					if (1 == present_type) {
						tv_title.setText("实物礼品兑换");
					}else if(present_type == 2){
						tv_title.setText("虚拟礼品兑换");
					}else if(present_type == 3) {
						tv_title.setText("优惠卷领取");
					}
					flag = !flag;
				}else{
					commit();
				}
				break;
		}
	}

	/**
	 * Nothing is sent unless every field required by the gift type is filled; for a type outside 1
	 * to 3 no branch matches and the method does nothing.
	 */
	private void commit() {
		//判断
		shipping_name = et_name.getText().toString();
		phone = et_tel.getText().toString();
		shipping_address = et_qq_address.getText().toString();
		// One edit text serves as the address for type 1 and the QQ number for type 2, so both
		// fields copy it; each branch below blanks whichever does not apply, and type 3 blanks
		// both because its row is hidden.
		qq_code = et_qq_address.getText().toString();
		if (1 == present_type) {
			qq_code = "";
			// Checks run in the order name, phone, then address or QQ; only the first empty field
			// gets a toast.
			if (TextUtils.isEmpty(shipping_name)) {
				FDToastUtil.show(context, "姓名不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				FDToastUtil.show(context, "号码不能为空");
			} else if (TextUtils.isEmpty(shipping_address)) {
				FDToastUtil.show(context, "地址不能为空");
			} else {
				//提交
				putCommit();
			}
		}else if (2 == present_type) {
			shipping_address = "";
			if (TextUtils.isEmpty(shipping_name)) {
				FDToastUtil.show(context, "姓名不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				FDToastUtil.show(context, "号码不能为空");
			} else if (TextUtils.isEmpty(qq_code)) {
				FDToastUtil.show(context, "QQ不能为空");
			} else {
				//提交
				putCommit();
			}
		}else if (3 == present_type) {
			qq_code = "";
			shipping_address = "";
			if (TextUtils.isEmpty(shipping_name)) {
				FDToastUtil.show(context, "姓名不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				FDToastUtil.show(context, "号码不能为空");
			} else {
				//提交
				putCommit();
			}
		}

	}

	private void putCommit() {
		// Keys and values are matched by position, so both arrays must keep the same order and
		// length of 11.
		String keys[] = {"client_key", "device_id", "token", "user_id", "present_id", "present_type", "user_shipping_id", "shipping_address", "shipping_name", "phone", "qq_code"};
		// Must run before the values array is built, since the array reads the credential fields
		// that getData sets.
		getData();
		// present_type is sent as its decimal string, so 2 becomes "2".
		String values[] = {client_key, device_id, token, user_id, present_id, present_type+"", user_shipping_id, shipping_address, shipping_name, phone, qq_code};
		try {
			// The reply goes to mHandler1; an exception here is only printed, and the form stays
			// as it is.
			NetManagement.getNetManagement(context).getJson(mHandler1, keys, values, Interfaces.get_present_exchange, "提交中。。。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		context = this;
		imageUtils = new ImageUtils(context);
		present_id = getIntent().getStringExtra("present_id");
		// Falls back to -1 when the extra is absent, which matches none of the type branches
		// below.
		present_type = getIntent().getIntExtra("present_type",-1);
		if (1 == present_type) {
			tv_title.setText("实物礼品详情");
			rl_qq_address.setVisibility(View.VISIBLE);
			tv_qq_address.setText("地址：");
		} else if (present_type == 2) {
			tv_title.setText("虚拟礼品详情");
			rl_qq_address.setVisibility(View.VISIBLE);
			tv_qq_address.setText("QQ：");
		} else if (present_type == 3) {
			tv_title.setText("优惠卷详情");
			rl_qq_address.setVisibility(View.GONE);
		}
		// flag starts false, so a newly created screen opens in detail mode.
		if(flag){
			chang_or_commit.setText("提交");
			cancel.setVisibility(View.VISIBLE);
			rl_chang.setVisibility(View.GONE);
			rl_commit.setVisibility(View.VISIBLE);
		}else{
			chang_or_commit.setText("兑换");
			cancel.setVisibility(View.GONE);
			rl_chang.setVisibility(View.VISIBLE);
			rl_commit.setVisibility(View.GONE);
		}
		getDetails();
	}

	private void getDetails() {
		// Same positional pairing as putCommit, with 5 keys and 5 values.
		String keys[] = {"client_key", "device_id", "token", "user_id", "present_id"};
		getData();
		String values[] = {client_key, device_id, token, user_id, present_id};
		try {
			NetManagement.getNetManagement(context).getJson(mHandler, keys, values, Interfaces.get_present_detail, "获取礼品详情中。。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(context);
		// Token and user id come from the "CalreTo" preferences under the keys "tokens" and
		// "member_ids".
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}
	@SuppressWarnings("unchecked")
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 2002:
					try {
						HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
						// Set from every reply before the state check; a missing key becomes the
						// string "null" through the concatenation.
						vsun_gold = res.get("vsun_gold") + "";
						if ("10001".equals(res.get("state"))) {
							HashMap<String, Object> detail = (HashMap<String, Object>) res.get("detail");
							present_pic =DataUtils.getString(detail, "present_pic");
							present_name =DataUtils.getString(detail, "present_name");
							price =DataUtils.getString(detail, "price");
							grade =DataUtils.getInt(detail, "grade");
							introduction =DataUtils.getString(detail, "introduction");
							imageUtils.displayImage(present_pic,iv_pic);
							tv_name.setText(present_name);
							// The label and the price sit in separate font tags, so Html.fromHtml
							// colors them differently.
							String ss = "<font color='#1fccc2'>" + "微寻币  "+ "</font>"
									+ "<font color='#f75a53'>" + price + "</font>";
							tv_price.setText(Html.fromHtml(ss));
							tv_grade.setText("等级  "+grade);
							tv_introduction.setText(introduction);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2003:
					FDToastUtil.show(context, "请求服务超时");
					break;

				default:
					break;
			}
		};
	};

	/**
	 * On success it opens the result screen, passing present_type, and this screen stays open.
	 * States -10001 to -10003 show matching toasts, and any other state gives no feedback.
	 */
	private final Handler mHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 2002:
					try {
						HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
						if ("10001".equals(res.get("state"))) {
							Intent intent = new Intent(context,ExchangeResultActivity.class);
							intent.putExtra("present_type",present_type);
							startActivity(intent);
						} else if ("-10001".equals(res.get("state"))) {
							FDToastUtil.show(context, "参数不足");
						} else if ("-10002".equals(res.get("state"))) {
							FDToastUtil.show(context, "令牌验证失败");
						} else if ("-10003".equals(res.get("state"))) {
							FDToastUtil.show(context, "兑换礼品失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2003:
					FDToastUtil.show(context, "请求服务超时");
					break;

				default:
					break;
			}
		};
	};

}
