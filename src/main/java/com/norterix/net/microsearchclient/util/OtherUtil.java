/*
 * Collects unrelated helpers: a foreground check on the top task, image compression to a size and
 * byte budget written under the image directory, and bitmap-to-PNG conversion. Only compressImage
 * needs the lazily created singleton; the other methods are static.
 */
package com.norterix.net.microsearchclient.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class OtherUtil {

	public static int sdkVersion = Build.VERSION.SDK_INT;

	/** 压缩后图片的最大边长（px） */
	private static final int MAX_SIDE = 1280;

	private static OtherUtil otherUtil;

	public static OtherUtil getInstance() {
		if (otherUtil == null) {
			otherUtil = new OtherUtil();
		}
		return otherUtil;
	}

	private OtherUtil() {
	}

	/**
	 * 应用是否在前台：最近任务的栈顶 Activity 是否属于本应用
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * 压缩图片：缩到最大边长 MAX_SIDE 以内，再按 JPEG 质量压到 maxKb 以内，存到 Const.IMAGE_PATH。
	 * 
	 * @return 压缩后的文件路径；无法读取或保存时返回原路径
	 */
	public String compressImage(String path, int maxKb) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample size until the longer side fits: a 4000 px side goes 4000, 2000,
			// 1000, giving sample 4. If the bounds cannot be read, the sizes are negative and the
			// loop does not run.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return path;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Steps quality down by 10 from 100, stopping at 10 even if the result is still over
			// maxKb. Integer division means 200 KB plus 1023 bytes still counts as 200.
			while (baos.size() / 1024 > maxKb && quality > 10) {
				baos.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			bitmap.recycle();
			File dir = new File(Const.IMAGE_PATH);
			dir.mkdirs();
			// Each output file is named by the current millisecond time.
			File out = new File(dir, "c" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			baos.writeTo(fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	/** 微信分享缩略图用：Bitmap 转 PNG 字节 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
