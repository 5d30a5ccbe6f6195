/*
 * Pull-to-refresh listener that does no real work. Each refresh or load-more posts a delayed empty
 * message, and one second later the layout's matching finish method is called with 0.
 */
package com.norterix.net.microsearchclient.view.pulltorefresh;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener{


	/**
	 * The Handler binds to the calling thread's looper, so the finish call runs on that thread.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);		
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

}
