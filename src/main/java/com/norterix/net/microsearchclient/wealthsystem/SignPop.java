/*
 * Shows a small dialog after a sign-in, with a message chosen by type. The layout is inflated and
 * the text set in onCreate, which Dialog runs when it is first shown, so the constructor only
 * stores its arguments.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.wealthsystem.bean.SignPresent;

public class SignPop extends Dialog{
	Context context;
	int type;
	String present_name = "";
	String present_pic = "";
	String sign_count = "";
	String year_month = "";
	TextView tv_sign_text;
	ImageView iv_sign_box;
	SignPresent bean;
	ImageUtils imageUtils;
	/**
	 * bean may be null for type 1, which never reads it; type 2 needs a non-null bean.
	 */
	public SignPop(Context context,int type,SignPresent bean) {
		super(context,R.style.Dialog);
		this.context =context;
		this.type = type;
		this.bean = bean;
		imageUtils = new ImageUtils(context);
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.pop_sign, null);
		setContentView(view);
		iv_sign_box = (ImageView) view.findViewById(R.id.iv_sign_box);
		tv_sign_text = (TextView) view.findViewById(R.id.tv_sign_text);
		getWindow();
		// Tapping outside or pressing back closes the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Type 1 shows a fixed message with the amount highlighted in red; type 2 builds the text
		// from the bean's sign count and present name; any other type keeps the layout's own text.
		if(type ==1){
			tv_sign_text.setText(Html.fromHtml("签到成功,你已获得<font color='#f75a53'> 5个 </font>微寻币"));
		}else if(type == 2){
			present_name = bean.getPresent_name();
			present_pic = bean.getPresent_pic();
			sign_count = bean.getSign_count();
			tv_sign_text.setText(Html.fromHtml("累计签到"+sign_count+"天,恭喜你已获得<font color='#f75a53'>"+present_name+"</font>!"));
		}
	
	}
	
}
