// Stand-in for the Umeng share SDK's UMImage: holds the image url it is given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;

	/**
	 * Only a URL form; Umeng's UMImage also takes a File, a Bitmap, a resource id or bytes.
	 */
	public UMImage(Context context, String url) {
		this.url = url;
	}
}
