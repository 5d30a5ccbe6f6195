/*
 * Wraps the single "uri" extra into a one-element "image" string list on the same intent, then
 * lets the parent activity start.
 */
package com.norterix.net.microsearchclient.view;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 看一张聊天图片：extra "uri"（图片地址或路径）作为ShowWebImageActivity的唯一一页
 */
public class DisplayImageActivity extends ShowWebImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> image = new ArrayList<String>();
		image.add(getIntent().getStringExtra("uri"));
		// Must come before super.onCreate so the parent already sees the list in the intent.
		getIntent().putStringArrayListExtra("image", image);
		super.onCreate(savedInstanceState);
	}
}
