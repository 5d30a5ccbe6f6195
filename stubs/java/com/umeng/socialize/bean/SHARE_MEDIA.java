// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's SHARE_MEDIA has many more platforms; only these eight exist here.
	 */
	WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, QQ, QZONE, SMS, EMAIL
}
