/*
 * Records MP3 voice clips into a cache folder on external storage while a volume dialog is shown,
 * and plays clips through one shared MediaPlayer that switches to earpiece mode when the proximity
 * sensor reports something near and the phone has been moving. getInstance must be called first:
 * it creates the singleton, makes the cache folders and lazily creates the shared audio manager,
 * player, sensors and recorder. While recording, a background thread ticks every 200 ms, adding to
 * recodeTime and posting to a handler that redraws the dialog image from the last volume the
 * recorder reported. dismissVolumeDialog stops that ticking and reports whether the clip reached
 * MIN_TIME seconds. Playback state (listener and image view) is static and shared by every caller.
 */
package com.norterix.net.microsearchclient.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zallevia.audiorecorder.Mp3Recorder;
import com.zallevia.audiorecorder.VolumeListener;
import com.norterix.net.microsearchclient.R;

import java.io.File;
import java.util.UUID;

/**
 * 语音播放工具 正在播放的声音提示
 * 
 */
@SuppressLint("NewApi")
public class VoiceUtil implements VolumeListener {
	/**
	 * Root folder for cached voice files, computed once when the class loads; cache is its ptt
	 * subfolder, where recordings are written.
	 */
	public static String parentCache =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + "CalreTo";
	public static String cache = parentCache + "/ptt/";
	// 声音播放器
	private static MediaPlayer mMediaPlayer = null;
	// 手机内置距离感应器
	private static SensorManager mSensorManager;
	private static Sensor proximitySensor;
	// 声音播放模式管理器，控制听筒和扬声器播放切换
	private static android.media.AudioManager mAudioManager;
	// 声音播放完成时回调接口
	private static OnPlayListener listener;
	// 当前正在播放的图片
	private static ImageView iv;
	// 声音录制器
	private static Mp3Recorder recorder = null;

	/**
	 * Single shared instance; fileName, volume and the dialog live on it, while the player,
	 * sensors and recorder are static.
	 */
	private static VoiceUtil voiceUtil = null;

	// 初始化声音播放音管理器和播放器，距离传感器等
	private static void init(Context context) {
		// Each resource is created only on the first call, so later calls with another context
		// reuse the services obtained from the first one.
		if (mAudioManager == null) {
			mAudioManager = (android.media.AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			// When a clip ends, the current listener gets playCompletion with the image view
			// passed to play, and both sensor listeners are removed so earpiece switching stops.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							listener.playCompletion(iv);
							unregistSensor();
						}
					});
		}
		// 获取距离感应器
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (proximitySensor == null) {
			proximitySensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		// 创建录音器
		if (recorder == null) {
			recorder = new Mp3Recorder();
		}
		// The accelerometer feeds the move value that the proximity listener checks before
		// switching to the earpiece.
		if (accelerometerSensor == null) {
			accelerometerSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	public static VoiceUtil getInstance(Context context) {
		if (voiceUtil == null) {
			voiceUtil = new VoiceUtil();
		}
		// mkdir creates one level only, so the parent folder is made before the ptt subfolder;
		// mkdir's result is ignored.
		File dir = new File(parentCache);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(cache);
		if (!dir.exists()) {
			dir.mkdir();
		}
		init(context);
		return voiceUtil;
	}

	private VoiceUtil() {
	}

	public String fileName = "";

	/**
	 * 开始录音
	 */
	public void startRecord(Context context) {
		try {
			// Each recording gets a fresh random UUID name under the ptt folder, so earlier
			// recordings are not overwritten.
			fileName = cache + UUID.randomUUID().toString().trim() + ".mp3";
			recorder.startRecording(fileName);
			// Any exception here is printed and swallowed, so the dialog may not appear and
			// fileName is cleared so no unwritten file is reported.
			recorder.setVolumeListener(this);
			showVolumeDialog(context);
		} catch (Exception e) {
			e.printStackTrace();
			fileName = "";
		}
	}

	public String getVoicePath() {
		File file = new File(fileName);
		return file.getAbsolutePath();
	}

	/**
	 * 停止录音
	 */
	public String stopRecord() {
		try {
			recorder.stopRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even if stopping threw; it is empty only when startRecord failed.
		return fileName;
	}

	/**
	 * 播放声音
	 */
	public void play(String path, OnPlayListener listener, ImageView iv)
			throws Exception {
		// An empty path reports playFail to the new listener and throws, leaving any current
		// playback and its listener untouched.
		if ("".equals(path)) {
			listener.playFail(iv);
			throw new RuntimeException();
		}
		// If another clip is still playing, its caller is told it completed before the shared
		// listener and view are replaced.
		if (isPlaying()) {
			VoiceUtil.listener.playCompletion(VoiceUtil.iv);
		}
		VoiceUtil.listener = listener;
		VoiceUtil.iv = iv;
		listener.playStart(iv);
		// Playback starts in normal (speaker) mode; the proximity listener may switch to in-call
		// mode later.
		mAudioManager.setMode(android.media.AudioManager.MODE_NORMAL);
		// When nothing is playing, the sensor listeners are registered before starting; when a
		// clip is playing they are still registered from its start, so only the player is stopped
		// and reloaded.
		if (!isPlaying()) {
			mSensorManager.registerListener(proximitySensorEventListener,
					proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(accelerometerListener,
					accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			// reset must come before setDataSource, and prepare is synchronous, so start can
			// follow at once.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} else {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}

	/**
	 * Used both on natural completion and from stopPlaying, and restores normal audio mode.
	 */
	private static void unregistSensor() {
		mSensorManager.unregisterListener(proximitySensorEventListener);
		mSensorManager.unregisterListener(accelerometerListener);
		mAudioManager.setMode(android.media.AudioManager.MODE_NORMAL);
	}

	/**
	 * 判断是否正在播放声音
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		// Only acts while playing; stop does not fire the completion listener, so the listener is
		// told and the sensors removed here.
		if (isPlaying()) {
			listener.playCompletion(iv);
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			unregistSensor();
		}
	}

	/**
	 * Each callback receives the ImageView that was passed to play, typed as Object.
	 */
	public interface OnPlayListener {
		public void playCompletion(Object o);

		public void playStart(Object o);

		public void playFail(Object o);
	}

	/**
	 * Accelerometer listener and the state it keeps: last axis readings, the latest move value and
	 * the time of the last sample.
	 */
	private static ackelerometerListener accelerometerListener = new ackelerometerListener();
	private static Sensor accelerometerSensor;
	private static float last_x;
	private static float last_y;
	private static float last_z;

	private static float move;
	private static long lastTime;

	private static class ackelerometerListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			// Samples are taken only when more than 10 ms have passed since the last accepted one.
			if (curTime - lastTime > 10) {
				lastTime = curTime;
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// move is the absolute change in the sum of the three axes; e.g. previous (0, 0,
				// 9.8) and now (0.5, 0.3, 9.8) give 10.6 − 9.8 = 0.8, below the threshold of 1.
				VoiceUtil.move = Math.abs(x + y + z - last_x - last_y - last_z);
				System.out.println("move:" + VoiceUtil.move);
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}

	private static SensorEventListener proximitySensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float range = event.values[0];
			System.out.println("range:" + range);
			System.out.println("maxRange:" + proximitySensor.getMaximumRange());
			if (proximitySensor.getType() == Sensor.TYPE_PROXIMITY) {
				// A reading from 0 up to but not including the maximum range counts as near; a
				// reading equal to the maximum range counts as far.
				if (range >= 0 && range < proximitySensor.getMaximumRange()) {
					// Only when near, moving and playing is the clip paused, routed to in-call
					// (earpiece) mode and restarted from the beginning.
					if (VoiceUtil.move > 1 && mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mAudioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
						mMediaPlayer.seekTo(0);
						mMediaPlayer.start();
						System.out.println("当前为听筒模式");
					}
				} else {
					if (mMediaPlayer.isPlaying()) {
						System.out.println("当前为外放模式");
					}
				}
			}
		}
	};

	@Override
	public void getVolume(int volume) {
		this.volume = volume;
	}

	private ImageView iv_volume;
	private Dialog volumeDialog;

	public void showVolumeDialog(Context context) {
		// A new full-screen dialog without a title is built on every call.
		volumeDialog = new Dialog(context, R.style.dialog);
		volumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		volumeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		volumeDialog.setContentView(R.layout.voice_dialog);
		iv_volume = (ImageView) volumeDialog.findViewById(R.id.iv_volume);
		volumeDialog.show();
		// isRecording must be set before the thread starts, or its loop would exit at once.
		isRecording = true;
		showVolume();
	}

	private int volume;
	public static int MIN_TIME = 1;
	private Thread recordThread;
	public static float recodeTime = 0.0f;
	/**
	 * Created with the thread's default looper, so message 1 from the ticking thread redraws the
	 * image on the thread that built this instance.
	 */
	Handler volumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDialogImage();
				break;
			default:
				break;
			}
		};
	};
	private boolean isRecording = false;

	/**
	 * recodeTime grows by 0.2 per 200 ms tick while recording, e.g. five ticks give about 1.0 s.
	 */
	private final Runnable volumeRunnable = new Runnable() {
		public void run() {
			recodeTime = 0.0f;
			while (isRecording) {
				try {
					Thread.sleep(200);
					// Rechecked after the sleep so a dismissal during the sleep adds no extra 0.2
					// s; one last redraw message is still sent.
					if (isRecording) {
						recodeTime += 0.2;
					}
					volumeHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Stops the ticking thread and returns true when the recorded time reached MIN_TIME, e.g.
	 * recodeTime 0.8 gives false and 1.2 gives true.
	 */
	public boolean dismissVolumeDialog() {
		boolean flag = false;
		isRecording = false;
		if (volumeDialog != null && volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}
		if (recodeTime < MIN_TIME) {
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据音量更新录音对话框图片
	 */
	@SuppressLint("NewApi")
	private void setDialogImage() {
		// Volume maps to one of fourteen images: below 2300 shows 01, 2300–2500 shows 02, then
		// 50-wide steps, e.g. 2620 shows 05, and above 3050 shows 14.
		if (volume < 2300) {
			iv_volume.setImageResource(R.drawable.record_volume_01);
		} else if (volume > 2300 && volume < 2500) {
			iv_volume.setImageResource(R.drawable.record_volume_02);
		} else if (volume > 2500 && volume < 2550) {
			iv_volume.setImageResource(R.drawable.record_volume_03);
		} else if (volume > 2550 && volume < 2600) {
			iv_volume.setImageResource(R.drawable.record_volume_04);
		} else if (volume > 2600 && volume < 2650) {
			iv_volume.setImageResource(R.drawable.record_volume_05);
		} else if (volume > 2650 && volume < 2700) {
			iv_volume.setImageResource(R.drawable.record_volume_06);
		} else if (volume > 2700 && volume < 2750) {
			iv_volume.setImageResource(R.drawable.record_volume_07);
		} else if (volume > 2750 && volume < 2800) {
			iv_volume.setImageResource(R.drawable.record_volume_08);
		} else if (volume > 2800 && volume < 2850) {
			iv_volume.setImageResource(R.drawable.record_volume_09);
		} else if (volume > 2850 && volume < 2900) {
			iv_volume.setImageResource(R.drawable.record_volume_10);
		} else if (volume > 2900 && volume < 2950) {
			iv_volume.setImageResource(R.drawable.record_volume_11);
		} else if (volume > 2950 && volume < 3000) {
			iv_volume.setImageResource(R.drawable.record_volume_12);
		} else if (volume > 3000 && volume < 3050) {
			iv_volume.setImageResource(R.drawable.record_volume_13);
		} else if (volume > 3050) {
			iv_volume.setImageResource(R.drawable.record_volume_14);
		}
	}

	private void showVolume() {
		// A new thread is started for each dialog; it ends when isRecording is cleared.
		recordThread = new Thread(volumeRunnable);
		recordThread.start();
	}
}
