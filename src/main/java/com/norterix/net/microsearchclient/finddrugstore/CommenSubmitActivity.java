/*
 * Lets the user give a star rating, and optionally a written review, to either a drug store or a
 * pharmacist, then sends it to the server. The "isDrugStore" intent extra picks the target. "0"
 * takes the id from DrugStoreDetailActivity.drugStore_id and "1" from
 * PharmacistDetailActivity.pharmacist_id1, so the id sent is whatever that static field holds when
 * submit is tapped. The submit button stays unclickable until the user drags the rating above
 * zero. A tap then builds the request in submitComment, and the reply comes back to the handler,
 * which shows a toast with the outcome and closes the screen on success.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 提交评论Activity
 * 
 */
public class CommenSubmitActivity extends Activity
{
	private Intent intent;
	/**
	 * Read once in onCreate from the launching intent. It stays null when the extra is absent, and
	 * then submitComment sends nothing.
	 */
	private String isDrugStore = "";
	private TextView tv_title, tv_user_name;
	private ImageView iv_back; // 返回箭头
	private RatingBar rtb_comment;
	private EditText edt_comment_content;
	private Button bt_comment_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment);
		intent = getIntent();
		isDrugStore = intent.getStringExtra("isDrugStore");
		initView();
	}

	private void initView()
	{

		// 添加头部
		View view = findViewById(R.id.user_comment_title);
		tv_title = (TextView) view.findViewById(R.id.tv_back_public_title);
		tv_title.setText("用户评论");
		iv_back = (ImageView) view.findViewById(R.id.iv_back_public_title);
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_name.setText(FDSharedPreferencesUtil.get(this, "CalreTo", "member_nicknames"));
		rtb_comment = (RatingBar) findViewById(R.id.rtb_comment);
		rtb_comment.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// Only changes made by the user count, so a rating set from code never toggles the
				// button. Dragging back to zero makes it unclickable again.
				if (fromUser)
				{
					if (rating > 0)
					{
						// 设置可以提交
						bt_comment_submit.setClickable(true);
					}
					else
					{
						bt_comment_submit.setClickable(false);
					}
				}
			}
		});
		edt_comment_content = (EditText) findViewById(R.id.edt_comment_content);
		bt_comment_submit = (Button) findViewById(R.id.bt_comment_submit);
		bt_comment_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 提交
				submitComment();
			}
		});
		// Starts unclickable until the user picks a rating above 0. This comes after
		// setOnClickListener, which makes the button clickable.
		bt_comment_submit.setClickable(false);

	}

	/**
	 * This handler is the one passed to NetManagement.getJson. Only message 2002 is handled, and
	 * its obj is cast to the response map.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 提交评论
			case 2002:
				HashMap<String, Object> mHashMap = (HashMap<String, Object>) msg.obj;
				// State "10001" shows the success toast and closes the screen. Any other state
				// leaves the form as it is, so the user can tap submit again.
				if ("10001".equals(mHashMap.get("state")))
				{
					CommonUtils.showToast("评价成功^-^");
					finish();
				}
				else
				{
					CommonUtils.showToast("评价失败,请重试");
				}
				break;
			default:
				break;
			}

		};
	};

	// 提交评论
	protected void submitComment()
	{
		// The device id and login token go with every rating. tokens is read from the static
		// BaseApplication field at the moment of the call.
		String device_id = FDOtherUtil.getUUID(this);
		String tokens = BaseApplication.tokens;

		String common_id = "";
		String appraisal_type = "";
		// Any non-null value other than "0" or "1" still sends a request, with common_id and
		// appraisal_type left as empty strings.
		if ("0".equals(isDrugStore))
		{
			common_id = DrugStoreDetailActivity.drugStore_id;
			appraisal_type = "0";
		}
		if ("1".equals(isDrugStore))
		{
			common_id = PharmacistDetailActivity.pharmacist_id1;
			appraisal_type = "1";
		}

		if (isDrugStore != null)
		{
			String user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
			// getRating returns a float, so four stars is sent as "4.0" and three and a half as
			// "3.5".
			String appraisal_scale = String.valueOf(rtb_comment.getRating());

			// An empty review leaves the appraisal_content key out altogether rather than sending
			// it blank. In both branches the keys line up by index with their values.
			if (TextUtils.isEmpty(edt_comment_content.getText().toString()))
			{
				String[] keys = new String[] { "client_key", "decive_id", "token", "user_id", "common_id",
						"appraisal_type", "appraisal_scale" };
				String[] values = new String[] { "YOUR_CLIENT_KEY", device_id, tokens, user_id, common_id,
						appraisal_type, appraisal_scale };
				NetManagement.getNetManagement(CommenSubmitActivity.this).getJson(handler, keys, values,
						Interfaces.setAppraisal, null);
			}
			else
			{
				String[] keys = new String[] { "client_key", "decive_id", "token", "user_id", "common_id",
						"appraisal_type", "appraisal_scale", "appraisal_content" };
				String[] values = new String[] { "YOUR_CLIENT_KEY", device_id, tokens, user_id, common_id,
						appraisal_type, appraisal_scale, edt_comment_content.getText().toString() };
				NetManagement.getNetManagement(CommenSubmitActivity.this).getJson(handler, keys, values,
						Interfaces.setAppraisal, null);
			}

		}

	}

}
