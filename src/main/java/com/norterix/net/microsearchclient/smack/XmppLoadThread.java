/*
 * Runs a subclass's load() on a background thread as soon as the subclass is constructed, then
 * passes its return value to result() on the UI thread. While isHint is true, a cancelable
 * progress dialog is shown during loading. If that dialog has been closed when loading finishes,
 * result() is never called.
 */
package com.norterix.net.microsearchclient.smack;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norterix.net.microsearchclient.R;

/**
 * 异步加载的默认实现
 */
public abstract class XmppLoadThread{
	boolean isHint=true;
	private Context c;
	ProgressDialog mdialog;
	@SuppressLint("NewApi")
	public XmppLoadThread(Context _mcontext) {
		this.c=_mcontext;
		// execute() is called inside this constructor, so load() may run before a subclass
		// constructor body finishes. It should not rely on subclass fields set there.
		new AsyncTask<Void, Integer, Object>() {
			protected void onPreExecute() {
				if (isHint)
				{
					try {
						mdialog = ProgressDialog.show(c,	"提示",
								"数据正在加载中,请稍候...");
						mdialog.setCancelable(true);
						
						// Called after show(), so it replaces the dialog's default layout with the
						// app's loading layout.
						mdialog.setContentView(R.layout.dialog_loadding);
						mdialog.setIndeterminateDrawable(c.getResources().getDrawable(R.drawable.progress_dialog_style));
						
						} catch (Exception e) {
							e.printStackTrace();
						}
				
				}
			}
			@Override
			protected Object doInBackground(Void... params) {
				return load();
			}

			@Override
			protected void onPostExecute(Object result) {
				// A cancelled dialog, or one that failed to show, means the user has left the
				// wait, so the result is dropped.
				if(isHint && (mdialog == null || !mdialog.isShowing())){
					return;
				}
				try {
					result(result);
					if(isHint && mdialog != null && mdialog.isShowing()){
						mdialog.dismiss();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/***
	 * 方法相应返回
	 * @param result 传递的参数
	 */
	protected abstract void result(Object result);

	protected abstract Object load();
}
