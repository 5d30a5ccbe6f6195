/*
 * A button that records a voice clip while held. A long press asks the audio manager to prepare;
 * once it reports wellPrepared, the handler shows the recording dialog and starts a thread that
 * adds to mTime every 100 ms and refreshes the voice level. Touch events move the state between
 * normal, recording and want-cancel (finger dragged out of bounds), and a one-second Timer counts
 * down from VOICE_TIME, showing the last seconds and finishing the recording itself at zero. On
 * release the clip is dropped as too short, delivered to the listener with its length and path, or
 * cancelled, depending on state; flag marks that the timer already finished it.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.listent.AudioListener;
import com.norterix.net.microsearchclient.util.AudioManager;
import com.norterix.net.microsearchclient.util.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorderButton extends Button implements AudioListener {
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_CANCEL = 3;
	/**
	 * Pixels above or below the button within which dragging still records.
	 */
	private static final int DISTANCE_Y_CANCEL = 50;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGED = 0x111;
	private static final int MSG_DIALOG_DISSMISS = 0x112;
	/**
	 * Maximum clip length in seconds, also the length reported when the countdown ends the
	 * recording.
	 */
	public static int VOICE_TIME = 60;

	private int mCurState = STATE_NORMAL;
	private boolean isRecording = false;
	private DialogManager mDialogManager;
	private AudioManager mAudioManager;
	private float mTime = 0;
	/**
	 * Set by the long press; a release without it means no recording was prepared.
	 */
	private boolean mReady;
	/**
	 * True while the dialog opened after preparation is up; the focus-loss check uses it.
	 */
	private boolean isMyShow = false;

	private Runnable mGetVoiceLvRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs until a reset or the countdown clears isRecording; mTime grows 0.1 per tick,
			// e.g. 25 ticks give about 2.5 s.
			while (isRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					Log.d("yu", "mTime:" + isRecording + mTime);
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the UI thread once audio is ready, so mTime only starts advancing after
			// preparation.
			case MSG_AUDIO_PREPARED:
				mDialogManager.showRecordingDialog();
				isMyShow = true;
				isRecording = true;
				new Thread(mGetVoiceLvRunnable).start();
				break;
			case MSG_VOICE_CHANGED:
				mDialogManager.updateVoiceLabelLv(mAudioManager.getVoiceLv(7));
				break;
			// Posted 1.3 s late after a too-short or cancelled gesture so the dialog's message
			// stays visible first.
			case MSG_DIALOG_DISSMISS:
				mDialogManager.dissmissDialog();
				isMyShow = false;
				reset();
				break;
			default:
				break;
			}
		};
	};

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDialogManager = new DialogManager(getContext());
		String dir = "mnt/sdcard/vsun";
		mAudioManager = AudioManager.getInstance(dir);
		mAudioManager.setOnAudioListener(this);
		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mReady = true;
				mAudioManager.prepareAudio();
				// Returns false so the long press is not marked as consumed.
				return false;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus while recording, before this button's dialog is up, cancels the recording
		// and schedules a dismissal.
		if (!hasWindowFocus && !isMyShow && isRecording) {
			Log.d("yu", "hasWindowFocus" + hasWindowFocus + "isMyShow" + isMyShow);
			mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISSMISS, 1300);
			cancelTime();
			mAudioManager.cancel();
			reset();
		}
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	TimerTask task;
	Timer timer;
	/**
	 * Seconds left before the countdown ends the recording.
	 */
	int xTime = VOICE_TIME;

	public void setTime() {
		task = new TimerTask() {
			@Override
			public void run() {
				xHandler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		// First tick after one second, then every second; each tick posts to xHandler so counting
		// runs on the UI thread.
		timer.schedule(task, 1000, 1000);

	}

	public void cancelTime() {
		// A cancelled Timer cannot be reused, so setTime builds a new one each time; the counter
		// returns to VOICE_TIME.
		timer.cancel();
		xTime = VOICE_TIME;
	}

	boolean flag = false;
	Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				xTime--;
				LogUtils.d(xTime + "");
				Log.d("yu", xTime + "");
				// With VOICE_TIME 60, the countdown shows 9 down to 1, i.e. during seconds 51 to
				// 59.
				if (xTime > 0 && xTime < 10) {
					mDialogManager.Countdowning(xTime);
				} else if (xTime == 0) {
					cancelTime();
					flag = true;
					if (mCurState == STATE_RECORDING) {
						isRecording = false;
						mTime = 0;
						mDialogManager.dissmissDialog();
						mAudioManager.release();
						if (mListener != null) {
							mListener.onFinish(VOICE_TIME, mAudioManager.getCurrentFilePath());
						}
					}
				}
				break;
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("yu", "ACTION_DOWN");
			// Set before preparation so ACTION_MOVE tracks cancel dragging at once.
			isRecording = true;
			changeState(STATE_RECORDING);
			setTime();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("yu", "ACTION_MOVE:" + isRecording);
			if (isRecording) {
				if (wantToCancel(x, y)) {
					changeState(STATE_WANT_CANCEL);
					// Cancelling the timer pauses the countdown; xTime keeps its value, so a later
					// setTime resumes from it.
					timer.cancel();
				} else {
					// The timer is restarted only when coming back from want-cancel, otherwise
					// every move would start another timer.
					if (mCurState == STATE_WANT_CANCEL) {
						setTime();
					}
					changeState(STATE_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("yu", "ACTION_UP");
			Log.d("yu", "flag" + flag);
			cancelTime();
			if (!flag) {
				if (!mReady) {
					reset();
					return super.onTouchEvent(event);
				}
				// Clips under 0.6 s, e.g. mTime 0.4, show the too-short message, discard the file
				// and close the dialog 1.3 s later.
				if (!isRecording || mTime < 0.6f) {
					mDialogManager.tooShort();
					mAudioManager.cancel();
					mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISSMISS, 1300);
				} else if (mCurState == STATE_RECORDING) {
					mDialogManager.dissmissDialog();
					mAudioManager.release();
					if (mListener != null) {
						mListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
					}
				} else if (mCurState == STATE_WANT_CANCEL) {
					mDialogManager.dissmissDialog();
					mAudioManager.cancel();
				}
			}
			reset();
			flag = false;
			Log.d("yu", "isRecording" + isRecording);
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.d("yu", "ACTION_CANCEL1");
			if (isRecording) {
				// A gesture cancelled by the system discards the recording the same way as losing
				// focus.
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISSMISS, 1300);
				cancelTime();
				mAudioManager.cancel();
				reset();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void reset() {
		mTime = 0;
		mReady = false;
		isRecording = false;
		changeState(STATE_NORMAL);
	}

	private boolean wantToCancel(int x, int y) {
		// Any point left or right of the button cancels, while the vertical check allows 50 px of
		// slack, e.g. height 100 keeps recording for y from −50 to 150.
		if (x < 0 || x > getWidth()) {
			return true;
		}
		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
			return true;
		}
		return false;
	}

	private void changeState(int state) {
		// Skipped when the state is unchanged, so moves within one state do not redraw or touch
		// the dialog.
		if (mCurState != state) {
			mCurState = state;
			switch (state) {
			case STATE_NORMAL:
				setBackgroundResource(R.drawable.btn_rec_normal);
				setText(R.string.str_rec_normal);
				break;
			case STATE_RECORDING:
				setBackgroundResource(R.drawable.btn_recording);
				setText(R.string.str_rec_recording);
				// The dialog switches to its recording look only once recording has begun.
				if (isRecording) {
					mDialogManager.recording();
				}
				break;
			case STATE_WANT_CANCEL:
				setBackgroundResource(R.drawable.btn_recording);
				setText(R.string.str_rec_want_cancel);
				mDialogManager.wantToCancel();
				break;
			default:
				break;
			}
		}
	}

	private AudioListener mListener;

	public void setAudioListener(AudioListener listener) {
		this.mListener = listener;
	}

	@Override
	public void wellPrepared() {
		mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	/**
	 * The button registers itself only to receive wellPrepared; finished clips go to the listener
	 * set by setAudioListener.
	 */
	@Override
	public void onFinish(float seconds, String filePath) {
	}
}
