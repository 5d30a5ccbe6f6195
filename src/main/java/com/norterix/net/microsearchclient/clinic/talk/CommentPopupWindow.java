/*
 * A form for rating and reviewing a consultation: a text box with a live character counter, three
 * rating bars (service, answer, technology) whose scores are mirrored into text labels, and a
 * submit button. The Context-only constructor inflates the layout, wires all listeners in
 * initView, then adds the inflated tree as this ScrollView's single child. On submit the text and
 * all three ratings are checked, and only valid input is passed to the registered
 * OnCheckSubmitCommentListener. The marks it receives are the label strings, not the raw float
 * ratings.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norterix.net.microsearchclient.R;

/**
 * The class listens to its own rating bars and tells them apart by view id in onRatingChanged.
 */
public class CommentPopupWindow extends ScrollView implements RatingBar.OnRatingBarChangeListener{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View view;
	private TextView tv_clince_comment_tip;
	private RatingBar rtb_rating_service;
	private RatingBar rtb_rating_answer;
	private TextView tv_service_num;
	private TextView tv_answer_num;
	
	private RatingBar rtb_rating_technology;
	private TextView tv_technology_num;
	
	private EditText edt_clince;
	private Button but_submit_comment;
	
	
	/**
	 * Called only after validation passes: the comment is non-empty and every rating is non-zero.
	 * Each mark arrives as the label text, such as "4.0分".
	 */
	public interface OnCheckSubmitCommentListener {  
		   public void checkSubmitComment(String comment_content,
				String service_mark, String tech_mark, String answer_mark);
    }
	
	/**
	 * Optional; when null, a valid submit closes the keyboard and nothing else happens.
	 */
	private OnCheckSubmitCommentListener mOnCheckSubmitCommentListener;
	
	/**
	 * Order matters: the layout must be inflated before initView looks up its child views, and
	 * addView attaches it last.
	 */
	public CommentPopupWindow(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// With a null parent, the layout_* attributes of the XML root are dropped, so addView
		// gives it default ScrollView layout params.
		view = mLayoutInflater.inflate(R.layout.popup_window_comment, null);
		setVerticalScrollBarEnabled(false);
		initView();
		addView(view);
	}
	
	
	private void initView() {
		tv_clince_comment_tip = (TextView) view.findViewById(R.id.tv_clince_comment_tip);
	    rtb_rating_service = (RatingBar) view.findViewById(R.id.rtb_rating_service);
	    rtb_rating_answer = (RatingBar) view.findViewById(R.id.rtb_rating_answer);
	    rtb_rating_technology = (RatingBar) view.findViewById(R.id.rtb_rating_technology);
	    tv_service_num = (TextView) view.findViewById(R.id.tv_service_num);
	    tv_answer_num = (TextView) view.findViewById(R.id.tv_answer_num);
	    tv_technology_num =  (TextView) view.findViewById(R.id.tv_technology_num);
	    
        but_submit_comment = (Button) view.findViewById(R.id.but_submit_comment);
	    edt_clince = (EditText) view.findViewById(R.id.edt_clince);
		
		//监听输入文字
		edt_clince.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter only shows the length against 300. For example, 12 typed characters
				// display "12/300".
				String content = edt_clince.getText().toString();
				tv_clince_comment_tip.setText(content.length()+"/"+"300");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//监听分数
		rtb_rating_service.setOnRatingBarChangeListener(this);
		rtb_rating_answer.setOnRatingBarChangeListener(this);
		rtb_rating_technology.setOnRatingBarChangeListener(this);
		
		
		but_submit_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty text shows the comment
				// prompt before any rating is looked at.
				if(TextUtils.isEmpty(edt_clince.getText().toString())){
					Toast.makeText(mContext, "请为此次会诊写下评论", Toast.LENGTH_SHORT).show();
				}else if(rtb_rating_answer.getRating() == 0 || 
						rtb_rating_service.getRating() ==0 || 
						rtb_rating_technology.getRating() == 0){
					Toast.makeText(mContext, "请为此次会诊打分", Toast.LENGTH_SHORT).show();
				}else{
					EmoticonsKeyboardUtils.closeSoftKeyboard(v);
					String comment_content = edt_clince.getText().toString();
					if(mOnCheckSubmitCommentListener!=null){
						// Arguments follow the interface order (service, technology, answer). The
						// values are the labels set in onRatingChanged, not getRating().
						mOnCheckSubmitCommentListener.checkSubmitComment(comment_content,tv_service_num.getText().toString(),tv_technology_num.getText().toString(),tv_answer_num.getText().toString());
					}
				}
			}
		});
		
		
	} 
	
	
	/**
	 * These constructors skip inflation and initView, so no child is added and the view fields
	 * stay null.
	 */
	public CommentPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	    // Only user changes update the labels, so a rating set in code leaves its label unchanged
	    // while still passing the non-zero check.
	    if (fromUser) {
	    	switch (ratingBar.getId()) {
			case R.id.rtb_rating_technology:
				// A float concatenated with the suffix, e.g. 3.5 becomes "3.5分".
				tv_technology_num.setText(rating+"分");
				break;
			case R.id.rtb_rating_answer:
				tv_answer_num.setText(rating+"分");
				break;
			case R.id.rtb_rating_service:
				tv_service_num.setText(rating+"分");
				break;
			default:
				break;
			}
	    }
	}
	
	public void setOnCheckSubmitCommentListener(OnCheckSubmitCommentListener mOnCheckSubmitCommentListener){
		this.mOnCheckSubmitCommentListener = mOnCheckSubmitCommentListener;
	}
	
}
