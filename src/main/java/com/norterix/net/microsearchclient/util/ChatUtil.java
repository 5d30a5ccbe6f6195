/*
 * Encodes chat payloads as strings that start with a tag such as <image> or <audio> followed by
 * the content, and reverses that encoding. Senders add a tag, with Base64 for image or audio
 * bytes. Receivers call getType on the prefix, cut off exactly the tag's length and decode,
 * writing audio and images through Tools into the Const folders. It also builds time-and-random
 * file names for pictures and voice notes.
 */
package com.norterix.net.microsearchclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;

/**
 *  <b>描述 ：聊天内容文本(text)转换工具 </b><br>
 */
public class ChatUtil {

	public static final int TYPE_TEXT = 1;
	public static final String TAG_TEXT = "<text>";
	public static final int TYPE_FACE = 3;
	public static final String TAG_FACE = "<face>";
	public static final int TYPE_IMAGE = 4;// 图片
	public static final String TAG_IMAGE = "<image>";
	public static final int TYPE_AUDIO = 5;// 音频
	public static final String TAG_AUDIO = "<audio>";
	public static final int TYPE_MAP = 6;
	public static final String TAG_MAP = "<map>";

	public static String getPicName(String myuid) {

		// Math.floor returns a double, so the random part ends in ".0" (0.42 * 100 becomes
		// "42.0"); cutting at the last dot drops it before the extension is added. Both voice-name
		// methods work the same way.
		String dbname = "p" + TimeUtil.getYYYYTime(System.currentTimeMillis())
				+ myuid + Math.floor(Math.random() * 100);
		dbname = dbname.substring(0, dbname.lastIndexOf("."));
		return dbname + ".jpg";

	}

	public static String getVoiceName(String myuid) {
		String dbname = "v" + TimeUtil.getYYYYTime(System.currentTimeMillis())
				+ myuid + Math.floor(Math.random() * 100);
		dbname = dbname.substring(0, dbname.lastIndexOf("."));
		return dbname + ".mp3";

	}

	public static String getVoiceName1(String myuid) {
		String dbname = "v" + TimeUtil.getYYYYTime(System.currentTimeMillis())
				+ myuid + Math.floor(Math.random() * 100);
		dbname = dbname.substring(0, dbname.lastIndexOf("."));
		return dbname + ".aac";

	}

	public static String addFaceTag(String fileName) {
		return TAG_FACE + fileName;
	}

	public static int getType(String msg) {
		// The first matching tag wins, and any other string, plain text included, counts as
		// TYPE_TEXT; a null msg throws.
		if (msg.startsWith(TAG_FACE)) {
			return TYPE_FACE;
		} else if (msg.startsWith(TAG_IMAGE)) {
			return TYPE_IMAGE;
		} else if (msg.startsWith(TAG_AUDIO)) {
			return TYPE_AUDIO;
		} else if (msg.startsWith(TAG_MAP)) {
			return TYPE_MAP;
		} else {
			return TYPE_TEXT;
		}

	}

	public static String getImageName(String msg) {
		// Uses the image tag length, so stripping an image message here cuts exactly the tag.
		int index = TAG_IMAGE.length();
		return msg.substring(index);

	}

	public static String getFaceFileName(String msg) {
		// Drops the first six characters, the length of <face>, without checking the prefix, so
		// callers must pass a face message.
		int index = TAG_FACE.length();
		return msg.substring(index);
	}

	/**
	 * 得到音频文件
	 * 
	 * @param fileName
	 * @return
	 */

	public static File getAudioFile(String fileName) {

		// Creates the audio folder if it is missing but only builds the File object; the file
		// itself is not created.
		File file = new File(Const.AUDIO_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File audioFile = new File(Const.AUDIO_PATH, fileName);
		return audioFile;
	}

	public static File getImageFile(String fileName) {

		File file = new File(Const.IMAGE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File audioFile = new File(Const.IMAGE_PATH, fileName);
		return audioFile;
	}

	/**
	 * 为音频添加标记
	 * 
	 * @param path
	 *            音频文件的绝对路径
	 * @return
	 */

	public static String addAudioTag(String path) {
		byte[] data = Tools.readFileFromSdcard(path);
		// Base64.DEFAULT wraps long output into lines, and getAudio(msg, fileName) decodes with
		// the same flag.
		String encoded = Base64.encodeToString(data, Base64.DEFAULT);

		return TAG_AUDIO + encoded;
	}

	/**
	 * 获取转换后的音频数据
	 * 
	 * @param path
	 *            音频文件的绝对路径
	 * @return
	 */

	public static String getAudio(String path) {
		byte[] data = Tools.readFileFromSdcard(path);
		String encoded = Base64.encodeToString(data, Base64.DEFAULT);

		return encoded;
	}

	/**
	 * 截取与保存音频数据
	 * 
	 * @param msg
	 *            得到的转换后的音频数据
	 * @param fileName
	 *            音频的文件名
	 * @return
	 */

	public static File getAudio(String msg, String fileName) {
		
		// Expects a message from addAudioTag: the tag is cut by length, the rest is decoded and
		// written, and then getAudioFile returns the matching File.
		int index = TAG_AUDIO.length();
		byte[] data = Base64.decode(msg.substring(index), Base64.DEFAULT);
		// 存储收到的语音 并加载到播放器中
		Tools.writeToSdcard(BaseApplication.mInstance, Const.AUDIO_PATH,
				fileName, data);
		return getAudioFile(fileName);

	}

	/**
	 * 接收并保存图像数据
	 * 
	 * @param msg
	 *            得到的转换后的图片数据
	 * @param fileName
	 *            图片的频的文件名
	 * @return
	 */

	public static File StoreImage(String msg, String fileName) {
		int index = TAG_IMAGE.length();
		byte[] data = Base64.decode(msg.substring(index), Base64.DEFAULT);
		// 存储收到的图片数据
		Tools.writeToSdcard(BaseApplication.mInstance, Const.IMAGE_PATH,
				fileName, data);
		return getImageFile(fileName);

	}

	public static String addImageTag(byte[] data) {

		String encoded = Base64.encodeToString(data, Base64.DEFAULT);

		return TAG_IMAGE + encoded;
	}

	/**
	 * Prepends the tag without encoding, so the string must already be Base64 for getImage or
	 * StoreImage to read it.
	 */
	public static String addImageTag(String imageString) {

		return TAG_IMAGE + imageString;
	}

	/**
	 * 转换得到的图片
	 * 
	 * @param msg
	 * @return
	 */
	public static Bitmap getImage(String msg) {

		int index = TAG_IMAGE.length();
		byte[] data = Base64.decode(msg.substring(index), Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmp;
	}

}
