/*
 * Plays one asset sound with a throwaway MediaPlayer that frees itself.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 播放 assets 中的提示音，播完即释放
 */
public class SoundUtil {

	public static void play(Context context, String assetPath) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player already holds the file range, so the descriptor is closed right after
			// setDataSource.
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is released here, because the completion listener would
			// never fire.
			player.release();
		}
	}
}
