/*
 * Records push-to-talk voice clips into uniquely named files in one directory and reports loudness
 * as a level for the UI. A single shared instance holds the current recorder and file path.
 * prepareAudio starts a clip and volume callbacks update the latest amplitude. getVoiceLv turns
 * that amplitude into a level, and release or cancel ends the clip, either keeping or deleting the
 * file.
 */
package com.norterix.net.microsearchclient.util;

import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.listent.AudioListener;
import com.zallevia.audiorecorder.Mp3Recorder;
import com.zallevia.audiorecorder.VolumeListener;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话的录音（群聊、讲座、诊所聊天），录在 dir 下的 UUID.aac 文件里。
 * 与 android.media.AudioManager 同名，不是同一个类。
 */
public class AudioManager implements VolumeListener {

	private static AudioManager mInstance;

	private final String mDir;
	private String mCurrentFilePath;
	private Mp3Recorder mRecorder;
	private AudioListener mListener;
	/** 最近一次的振幅，0-32767 */
	private volatile int mVolume;

	private AudioManager(String dir) {
		mDir = dir;
	}

	/**
	 * The directory is fixed by the first call. Later calls return the same instance and ignore
	 * their dir argument.
	 */
	public static synchronized AudioManager getInstance(String dir) {
		if (mInstance == null) {
			mInstance = new AudioManager(dir);
		}
		return mInstance;
	}

	public void setOnAudioListener(AudioListener listener) {
		mListener = listener;
	}

	/** 开始录音，成功后回调 wellPrepared() */
	public void prepareAudio() {
		try {
			File dir = new File(mDir);
			dir.mkdirs();
			File file = new File(dir, UUID.randomUUID().toString() + Constant.SPEECH_VOICE_FORMAT);
			mCurrentFilePath = file.getAbsolutePath();
			// Reset so a new clip starts at level 1 rather than at the last clip's loudness.
			mVolume = 0;
			mRecorder = new Mp3Recorder();
			mRecorder.setVolumeListener(this);
			mRecorder.startRecording(mCurrentFilePath);
			if (mListener != null) {
				mListener.wellPrepared();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is cleared, so getVoiceLv returns 1 and release does
			// nothing. wellPrepared is not called, but the file path stays set.
			mRecorder = null;
		}
	}

	/** 音量等级 1..maxLevel */
	public int getVoiceLv(int maxLevel) {
		if (mRecorder == null) {
			return 1;
		}
		// Scales amplitude into 1..maxLevel. With maxLevel 7, amplitude 16384 gives
		// 7*16384/32768+1 = 4, and 32767 gives 6+1 = 7; min caps the top.
		return Math.min(maxLevel, maxLevel * mVolume / 32768 + 1);
	}

	@Override
	public void getVolume(int volume) {
		mVolume = volume;
	}

	/** 结束录音，保留文件 */
	public void release() {
		if (mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder = null;
		}
	}

	/** 结束录音并删除文件 */
	public void cancel() {
		// Stops the recorder before deleting, so the file is no longer being written.
		release();
		if (mCurrentFilePath != null) {
			new File(mCurrentFilePath).delete();
			mCurrentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}
}
