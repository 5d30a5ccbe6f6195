package com.zallevia.audiorecorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into the given path. Android has no MP3 encoder, so the file holds
 * AAC (ADTS stream), which MediaPlayer plays whatever the file is named. While recording, the
 * VolumeListener gets the peak amplitude (0-32767) every 100 ms.
 */
public class Mp3Recorder {

	private static final int VOLUME_INTERVAL_MS = 100;

	private MediaRecorder recorder;
	private VolumeListener volumeListener;
	private volatile boolean recording;

	public void startRecording(String path) throws IOException {
		// getAbsoluteFile gives a bare file name a parent. mkdirs creates the directory before
		// setOutputFile and prepare use the path.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
		// This is set before the thread starts, or its loop would end at once.
		recording = true;
		new Thread(volumeRunnable).start();
	}

	public void stopRecording() {
		// Clearing the flag first ends the volume loop. Nulling the field before stop makes the
		// loop skip the recorder.
		recording = false;
		MediaRecorder r = recorder;
		recorder = null;
		if (r != null) {
			try {
				r.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write
				e.printStackTrace();
			}
			// release runs even when stop throws, so the recorder is always freed.
			r.release();
		}
	}

	public void setVolumeListener(VolumeListener volumeListener) {
		this.volumeListener = volumeListener;
	}

	private final Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			while (recording) {
				// Local copies keep the null check and the call on the same objects while
				// stopRecording clears the fields.
				MediaRecorder r = recorder;
				VolumeListener listener = volumeListener;
				try {
					if (r != null && listener != null) {
						listener.getVolume(r.getMaxAmplitude());
					}
					Thread.sleep(VOLUME_INTERVAL_MS);
				} catch (Exception e) {
					// the recorder was stopped meanwhile
					return;
				}
			}
		}
	};
}
