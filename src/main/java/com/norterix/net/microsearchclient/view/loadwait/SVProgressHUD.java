/*
 * Inflates one overlay view and adds it to the activity's decor view when shown; being shown just
 * means that view has a parent. Each call updates the spinner or status icon and the message in
 * place. Success and error overlays remove themselves after one second through a runnable posted
 * on the overlay, while the spinner stays until dismiss.
 */
package com.norterix.net.microsearchclient.view.loadwait;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * 盖在界面上的等待提示：转圈加文字；成功、失败提示显示一秒后自动消失
 */
public class SVProgressHUD {

	private static final long DISMISS_DELAYED = 1000;

	private Context context;
	private View rootView;
	private TextView tvMsg;
	private View progress;
	private ImageView ivStatus;
	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SVProgressHUD(Context context) {
		// Must be an Activity, because show casts it to reach the window's decor view.
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_svprogresshud, null);
		tvMsg = (TextView) rootView.findViewById(R.id.sv_msg);
		progress = rootView.findViewById(R.id.sv_progress);
		ivStatus = (ImageView) rootView.findViewById(R.id.sv_status);
	}

	public void showWithStatus(String string) {
		show(0, string);
	}

	public void showSuccessWithStatus(String string) {
		show(R.drawable.ic_svstatus_success, string);
		// Posted after show, which has already cancelled any earlier timer, so each call restarts
		// the full second.
		rootView.postDelayed(dismissRunnable, DISMISS_DELAYED);
	}

	public void showErrorWithStatus(String string) {
		show(R.drawable.ic_svstatus_error, string);
		rootView.postDelayed(dismissRunnable, DISMISS_DELAYED);
	}

	/** statusRes为0时转圈，否则显示该图标 */
	private void show(int statusRes, String string) {
		rootView.removeCallbacks(dismissRunnable);
		progress.setVisibility(statusRes == 0 ? View.VISIBLE : View.GONE);
		ivStatus.setVisibility(statusRes == 0 ? View.GONE : View.VISIBLE);
		if (statusRes != 0)
			ivStatus.setImageResource(statusRes);
		tvMsg.setText(string);
		// Added and animated only on the first show; later calls just change the content.
		if (!isShowing()) {
			ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
			decorView.addView(rootView);
			rootView.findViewById(R.id.sv_content).startAnimation(AnimationUtils.loadAnimation(context,
					SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
		}
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void dismiss() {
		// Cancels a pending timer so it cannot fire after an explicit dismiss.
		rootView.removeCallbacks(dismissRunnable);
		if (isShowing())
			((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
