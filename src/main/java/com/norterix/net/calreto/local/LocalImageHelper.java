/*
 * Groups LocalFile, a mutable holder for one image's original uri, which AlbumViewPager reads for
 * each page.
 */
package com.norterix.net.calreto.local;

/**
 * 相册里的图片
 */
public class LocalImageHelper {

	/** 一张图片，originalUri为它的地址 */
	public static class LocalFile {
		private String originalUri;

		public String getOriginalUri() {
			return originalUri;
		}

		public void setOriginalUri(String originalUri) {
			this.originalUri = originalUri;
		}
	}
}
