/*
 * Drives the recording pop-up shown while a voice button is held. showRecordingDialog creates and
 * shows a fresh dialog, and the state methods then swap its label and volume image. Every update
 * method checks that the dialog exists and is showing, so calls before showing or after
 * dissmissDialog do nothing.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * 按住说话时的录音提示框（view/AudioRecorderButton）：音量、上滑取消、太短、倒计时
 */
public class DialogManager {

	private static final int[] VOLUMES = { R.drawable.record_volume_02, R.drawable.record_volume_04,
			R.drawable.record_volume_06, R.drawable.record_volume_08, R.drawable.record_volume_10,
			R.drawable.record_volume_12, R.drawable.record_volume_14 };

	private final Context mContext;
	private Dialog mDialog;
	private ImageView mVoice;
	private TextView mLabel;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_recorder);
		mVoice = (ImageView) mDialog.findViewById(R.id.recorder_voice);
		mLabel = (TextView) mDialog.findViewById(R.id.recorder_label);
		mDialog.show();
		recording();
	}

	private boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void recording() {
		if (isShowing()) {
			mVoice.setVisibility(View.VISIBLE);
			mLabel.setText("手指上滑，取消发送");
		}
	}

	public void wantToCancel() {
		if (isShowing()) {
			mVoice.setVisibility(View.GONE);
			mLabel.setText(R.string.str_rec_want_cancel);
		}
	}

	public void tooShort() {
		if (isShowing()) {
			mVoice.setVisibility(View.GONE);
			mLabel.setText("录音时间过短");
		}
	}

	public void dissmissDialog() {
		if (isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when already hidden, so later updates stay no-ops until the next
		// showRecordingDialog.
		mDialog = null;
	}

	/** @param level 1..7，AudioManager.getVoiceLv(7) */
	public void updateVoiceLabelLv(int level) {
		if (isShowing()) {
			// Clamps into the seven images: level 0 maps to index 0 and level 9 to index 6.
			int index = Math.max(1, Math.min(level, VOLUMES.length)) - 1;
			mVoice.setImageResource(VOLUMES[index]);
		}
	}

	/** 最后几秒的倒计时 */
	public void Countdowning(int second) {
		if (isShowing()) {
			mLabel.setText("还可以说" + second + "秒");
		}
	}
}
