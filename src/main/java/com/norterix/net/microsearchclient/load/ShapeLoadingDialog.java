/*
 * Dialog whose content is a LoadingView; setLoadingText forwards to that view.
 */
package com.norterix.net.microsearchclient.load;

import android.app.Dialog;
import android.content.Context;

/**
 * 显示LoadingView的对话框
 */
public class ShapeLoadingDialog extends Dialog {

	private LoadingView mLoadingView;

	public ShapeLoadingDialog(Context context) {
		super(context);
		mLoadingView = new LoadingView(context);
		setContentView(mLoadingView);
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	public void setLoadingText(CharSequence charSequence) {
		mLoadingView.setLoadingText(charSequence);
	}
}
