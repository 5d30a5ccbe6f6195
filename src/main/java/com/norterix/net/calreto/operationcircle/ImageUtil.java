/*
 * Builds the two intents a page uses to get an image, a gallery pick and a camera capture, and
 * turns the result back into a local file path. The capture intent must be kept and passed as
 * source to retrievePath, because the output location exists only in its extra.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norterix.net.microsearchclient.util.Const;

import java.io.File;

/**
 * 网页选图：从相册选或拍大图，再取出所选图片的本地路径
 */
public class ImageUtil {

	public static String getDirPath() {
		return Const.IMAGE_PATH;
	}

	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 拍照存到 getDirPath() 下的新文件
	 */
	public static Intent takeBigPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(getDirPath(), System.currentTimeMillis() + ".jpg")));
		return intent;
	}

	/**
	 * 拍照时为 source 中的输出文件；选图时为 data 所指图片的路径
	 */
	public static String retrievePath(Context context, Intent source, Intent data) {
		// The output location is checked first, so a capture result wins even when data is also
		// present.
		Uri output = source == null ? null : (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			return output.getPath();
		}
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A content URI is resolved through the media store's DATA column; a null cursor or an
		// empty result gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
