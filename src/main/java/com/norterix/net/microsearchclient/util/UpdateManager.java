/*
 * Checks the server for a new app version and, if the user agrees, downloads and installs it.
 * checkUpdateInfo downloads a version XML file to external storage. On success compareVersion
 * reads the installed versionName and the file's <version> text, and shows a dialog when they
 * differ. Accepting the dialog calls downloadApk, which installs an APK already saved for that
 * version or queues a DownloadManager download into the same folder. installApk launches the
 * system installer only for a file that lies inside SAVE_PATH and carries this app's package name
 * and signatures. newVersion is shared state: it is part of the APK file name, so the download and
 * install steps depend on compareVersion having run first.
 */
package com.norterix.net.microsearchclient.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class UpdateManager {

	/**
	 * Computed once when the class loads. The trailing slash lets file names be appended directly.
	 */
	private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ "calreToClient" + "/update/";
	/**
	 * The version file is overwritten on every check.
	 */
	private static final String NEW_VERSION_PATH = SAVE_PATH + "CalreToClient" + ".xml";
	private static final String SAVE_FILE_NAME = SAVE_PATH + "CalreToClient" + ".apk";
	private static final String HINT = "发现新版本,如升级失败请先卸载再重新安装！";

	android.app.AlertDialog createDialog;
	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private final Context mContext;
	private final HttpUtils httpUtils;

	private HttpHandler handler;
	
	String currentVersion = "";//当前版本
	/**
	 * Filled by compareVersion. For example, "2.0" makes the APK name CalreToClient2.0.apk.
	 */
	String newVersion = "";//新版本
	/**
	 * Stays 0 until downloadApk queues a download, then holds the id that DownloadManager returns.
	 */
	public long downloadId = 0;

	public UpdateManager(Context context) {
		mContext = context;
		httpUtils = new HttpUtils();
	}

	public void checkUpdateInfo() {
		RequestParams params = new RequestParams();
		params.setContentType("text/xml");
		// onFailure is empty, so a failed check shows nothing to the user.
		httpUtils.download(Interfaces.UPDATE_VERSION, NEW_VERSION_PATH, params, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				compareVersion();
			}
		});

	}

	private void compareVersion() {
		currentVersion = getCurrentVersion();
		newVersion = getNewVersion();
		// This is plain string inequality, not an ordering. Installed "1.2" against server "1.1"
		// still prompts, and a file with no <version> tag gives "", which differs from any real
		// version name.
		if (!currentVersion.equals(newVersion)) {
			createDialog();
		}
	}

	private String getCurrentVersion() {
		PackageManager packageManager = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo packageInfo;
		String currentVersion = "";
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * Walks every parse event, so if the file has more than one <version> tag the last one wins.
	 * Any parse or I/O error returns what was read so far, or "" if nothing was.
	 */
	private String getNewVersion() {
		String newVersion = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			FileInputStream fis = new FileInputStream(NEW_VERSION_PATH);
			parser.setInput(fis, "UTF-8");
			int eventType;
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("version".equals(parser.getName())) {
						newVersion = parser.nextText();
					}
					break;

				default:
					break;

				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newVersion;
	}

	/**
	 * The custom view is set after show(), once the dialog window exists. On any exception the
	 * result is null and no dialog is returned.
	 */
	private android.app.AlertDialog createDialog() {
		android.app.AlertDialog dialog = null;
		try {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_update_alertdialog, null);
			TextView updateTv = (TextView) view.findViewById(R.id.update_tv);
			updateTv.setText(HINT);
			// 对话框
			dialog = new android.app.AlertDialog.Builder(mContext).create();
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.show();
			dialog.setContentView(view);

			Button updateBtn = (Button) view.findViewById(R.id.update_yes_btn);
			final android.app.AlertDialog dialog1 = dialog;
			updateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					// The prompt is dismissed before the download starts, so a second tap cannot
					// queue a second download.
					downloadApk();
				}
			});
			updateBtn.setBackgroundDrawable(BitmapUtil.newSelector(mContext, updateBtn.getBackground()));
			Button noUpdateBtn = (Button) view.findViewById(R.id.update_btn_no);
			noUpdateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			noUpdateBtn.setBackgroundDrawable(BitmapUtil.newSelector(mContext, noUpdateBtn.getBackground()));
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}

		return dialog;

	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mProgress.setMax(100);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.cancel();
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	@SuppressLint("NewApi")
	private void downloadApk() {
		File apkfile = new File(SAVE_PATH + "CalreToClient" + newVersion + ".apk");
		// The file name includes newVersion, and the canonical-path check stops a version text
		// containing "../" from pointing outside the update folder.
		if (!isInSaveFolder(apkfile)) {
			return;
		}
		// An APK already saved for this version is installed directly instead of being downloaded
		// again.
		if (apkfile.exists()) {
			installApk();
		} else {

			// 下载管理器
			DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			// url
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Interfaces.UPDATE_APK));
			// 保存至外部存储卡的位置
			request.setDestinationInExternalPublicDir("calreToClient/update", "CalreToClient" + newVersion + ".apk");
			request.setTitle("微寻");
			request.setVisibleInDownloadsUi(true);
			// 设置通知
			if (Build.VERSION.SDK_INT >= 11) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			} else {
				request.setShowRunningNotification(true);
			}
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

			request.setMimeType("application/vnd.android.package-archive");
			// enqueue returns at once, and the download continues in the system service. No
			// install is started here.
			downloadId = downloadManager.enqueue(request);
		}

	}

	/**
	 * 安装apk文件
	 */
	public void installApk() {
		File apkfile = new File(SAVE_PATH + "CalreToClient" + newVersion + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		// Both checks must pass before the installer intent is sent.
		if (!isInSaveFolder(apkfile) || !isSignedLikeThisApp(apkfile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. The separator appended to
	 * the base stops a sibling such as ".../update2/a.apk" from matching ".../update".
	 */
	private boolean isInSaveFolder(File file) {
		try {
			String base = new File(SAVE_PATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Both the package name and the signatures must match the installed app. Arrays.equals
	 * compares the signature arrays element by element, in order, and a null archive or signature
	 * list returns false.
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private final RequestCallBack<File> callback = new RequestCallBack<File>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(ResponseInfo<File> arg0) {
			downloadDialog.dismiss();
			// 安装文件
			installApk();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			int progress = (int) (100 * current / total);
			mProgress.setProgress(progress);
		}
	};

}
