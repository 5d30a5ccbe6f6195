/*
 * Static helpers for the client: short toasts, one shared rotating progress dialog, the app's
 * version name, whole-file reads and writes, debug-only logging, and screen size. The progress
 * dialog is static state. A dialog shown by showProgressDailog stays the only one until
 * closeProgressDailog cancels it and clears the field.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norterix.net.microsearchclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Tools {

	/**
	 * At most one progress dialog exists at a time. It holds the Context it was built with until
	 * it is closed.
	 */
	private static Dialog progressDialog;

	// 显示toast
	public static void showInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * While a dialog is open, later calls do nothing, so a new msg is not shown. The content view
	 * is a fixed 280 by 100 pixels.
	 */
	public static void showProgressDailog(Context context, String msg) {
		if (progressDialog == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			progressDialog = new Dialog(context, R.style.customdialog);
			View view = inflater.inflate(R.layout.rotatepopupwindow, null);
			progressDialog.addContentView(view, new ViewGroup.LayoutParams(280, 100));
			ImageView img = (ImageView) view.findViewById(R.id.img_rotate);

			Animation aaa = AnimationUtils.loadAnimation(context, R.anim.rotating_fast);
			img.startAnimation(aaa);
			TextView tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
			tv_prompt.setText(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}
	}

	/**
	 * Clearing the field lets the next showProgressDailog build a fresh dialog with the new
	 * context and message.
	 */
	public static void closeProgressDailog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
			System.gc();
		}
	}

	/** 获得版本号 */
	public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
		// Returns versionName, not the version code. The exception is passed on to the caller.
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
		String currentVersion = packageInfo.versionName;
		return currentVersion;
	}

	/**
	 * The buffer is sized from available() before reading. The result is null when the file cannot
	 * be opened.
	 */
	public static byte[] readFileFromSdcard(final String filePath) {
		byte[] buffer = null;

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			int length = fin.available();

			buffer = new byte[length];
			fin.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return buffer;
	}

	/**
	 * Writes only when external storage is mounted, creating the folder if needed and replacing
	 * any existing file. Every exception is swallowed, so a failed write is not reported to the
	 * caller.
	 */
	public static void writeToSdcard(Context context, final String path, final String fileName, final byte[] data) {

		FileOutputStream fout = null;
		try {
			String dev = Environment.getExternalStorageState();

			if (android.os.Environment.MEDIA_MOUNTED.equals(dev)) {
				File filePath = new File(path);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				File file = new File(path, fileName);
				if (file.exists()) {
					file.delete();
				}
				fout = new FileOutputStream(file);

				fout.write(data);
				fout.flush();
			}
		} catch (Exception e) {
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * Log.i
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, Object msg) {
		// Logs only when BaseApplication.isRelease is false. String.valueOf turns a null msg into
		// the text "null".
		if (!BaseApplication.isRelease) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static int getWindowsWidth(Activity context) {

		// Width in pixels of the activity's default display, read from its window manager.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	public static int getWindowsHeight(Activity context) {

		// Height in pixels, from the same display metrics as getWindowsWidth.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}

}
