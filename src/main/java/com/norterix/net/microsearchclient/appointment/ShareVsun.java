/*
 * Popup shown at full width and content height that offers to share a web page to a WeChat chat or
 * to the moments timeline, or to cancel. A tap on a share option builds a webpage message from url
 * and title and hands it to the given IWXAPI. Every tap, including cancel, closes the popup.
 */
package com.norterix.net.microsearchclient.appointment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 分享到微信的弹框：发给好友或发到朋友圈，分享的是网页 url，标题为 title
 */
public class ShareVsun extends PopupWindow implements View.OnClickListener {
	private final Activity activity;
	private final IWXAPI api;
	private final String url;
	private final String title;

	public ShareVsun(Activity activity, IWXAPI api, String url, String title) {
		super(activity);
		this.activity = activity;
		this.api = api;
		this.url = url;
		this.title = title;
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_share_vsun, null);
		view.findViewById(R.id.tv_share_wx_friend).setOnClickListener(this);
		view.findViewById(R.id.tv_share_wx_circle).setOnClickListener(this);
		view.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background is set because PopupWindow needs one to close on outside touches
		// and the back key on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.tv_share_cancel) {
			// Without WeChat installed, only a notice is shown and nothing is sent.
			if (!api.isWXAppInstalled()) {
				FDToastUtil.show(activity, R.string.no_install_wx);
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The time suffix gives each request a different transaction id.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				// The friend option sends to a chat session; any other non-cancel view sends to
				// the timeline.
				req.scene = v.getId() == R.id.tv_share_wx_friend ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		}
		dismiss();
	}
}
