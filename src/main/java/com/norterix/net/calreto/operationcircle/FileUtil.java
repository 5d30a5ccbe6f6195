/*
 * Writes a bitmap as a full-quality JPEG into the shared image directory under the given name and
 * returns its absolute path for upload.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.graphics.Bitmap;

import com.norterix.net.microsearchclient.util.Const;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪后的头像存成本地 JPEG，供上传
 */
public class FileUtil {

	/**
	 * 把 bitmap 存到 Const.IMAGE_PATH/fileName
	 * 
	 * @return 保存的文件路径；保存失败时返回 ""
	 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		try {
			File dir = new File(Const.IMAGE_PATH);
			dir.mkdirs();
			File file = new File(dir, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
