/*
 * A complaint or suggestion form: a text box with a live "n/100" counter and a submit button. Only
 * the Context constructor inflates the layout and runs initView before adding the inflated tree as
 * the single child. Submitting with empty text shows a prompt; otherwise the keyboard-closing
 * helper runs and the text is passed to the registered OnCheckSubmitComplaintListener, if one is
 * set.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norterix.net.microsearchclient.R;

public class ComplaintPopWindow extends ScrollView{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View view;
	private TextView tv_clince_complaint_tip;
	private EditText edt_clince_complaint;
	 private Button but_submit_complaint;

    public interface OnCheckSubmitComplaintListener {  
        public void checkSubmitComplaint(String content);
    }
    /**
     * Optional; if it is null, a valid submit only triggers the keyboard helper.
     */
    private OnCheckSubmitComplaintListener mOnCheckSubmitComplaintListener;
	
	
	/**
	 * Neither attribute constructor inflates the layout, so the view fields stay null and no
	 * listeners are wired.
	 */
	public ComplaintPopWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ComplaintPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout must be inflated before initView runs, because initView finds its widgets inside
	 * it.
	 */
	public ComplaintPopWindow(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		view = mLayoutInflater.inflate(R.layout.popup_window_complaint, null);
		setVerticalScrollBarEnabled(false);
		initView();
		addView(view);
	}
	
	
	private  void initView(){
		tv_clince_complaint_tip = (TextView) view.findViewById(R.id.tv_clince_complaint_tip);
		edt_clince_complaint = (EditText) view.findViewById(R.id.edt_clince_complaint);
		edt_clince_complaint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = edt_clince_complaint.getText().toString();
				// Display only. For example, 37 characters show "37/100".
				tv_clince_complaint_tip.setText(content.length()+"/"+"100");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		but_submit_complaint = (Button) view.findViewById(R.id.but_submit_complaint);
		but_submit_complaint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; text of any length passes.
				if(TextUtils.isEmpty(edt_clince_complaint.getText().toString())){
					Toast.makeText(mContext, "请写下您的建议", Toast.LENGTH_SHORT).show();
				}else{
					EmoticonsKeyboardUtils.closeSoftKeyboard(v);
					String complaint_content = edt_clince_complaint.getText().toString();
				    if(mOnCheckSubmitComplaintListener!=null){
				    	mOnCheckSubmitComplaintListener.checkSubmitComplaint(complaint_content);
				    }
				}
			}
		});
	}
	
	
	/**
	 * Replaces any earlier listener; passing null stops submissions from being delivered.
	 */
	public void setOnCheckSubmitComplaintListener(OnCheckSubmitComplaintListener mList){
		this.mOnCheckSubmitComplaintListener = mList;
	}
	
}
