// Stand-in for the old WeChat SDK's WXWebpageObject: holds the shared page's url.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
