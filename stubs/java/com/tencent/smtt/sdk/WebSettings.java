// Stand-in for Tencent X5's WebSettings: hands every setting on to the android.webkit.WebSettings of the
// WebView underneath.
package com.tencent.smtt.sdk;

public class WebSettings {
	public enum LayoutAlgorithm {
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	public enum PluginState {
		ON, ON_DEMAND, OFF
	}

	public enum RenderPriority {
		NORMAL, HIGH, LOW
	}

	private final android.webkit.WebSettings s;

	WebSettings(android.webkit.WebSettings settings) {
		s = settings;
	}

	public void setAllowFileAccess(boolean allow) {
		s.setAllowFileAccess(allow);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm l) {
		s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
	}

	public void setSupportZoom(boolean support) {
		s.setSupportZoom(support);
	}

	public void setDisplayZoomControls(boolean enabled) {
		s.setDisplayZoomControls(enabled);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		s.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		s.setUseWideViewPort(use);
	}

	public void setSupportMultipleWindows(boolean support) {
		s.setSupportMultipleWindows(support);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		s.setLoadWithOverviewMode(overview);
	}

	public void setAppCacheEnabled(boolean enabled) {
		s.setAppCacheEnabled(enabled);
	}

	public void setDatabaseEnabled(boolean enabled) {
		s.setDatabaseEnabled(enabled);
	}

	public void setDomStorageEnabled(boolean enabled) {
		s.setDomStorageEnabled(enabled);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		s.setJavaScriptEnabled(enabled);
	}

	public void setGeolocationEnabled(boolean enabled) {
		s.setGeolocationEnabled(enabled);
	}

	public void setAppCacheMaxSize(long size) {
		s.setAppCacheMaxSize(size);
	}

	public void setAppCachePath(String path) {
		s.setAppCachePath(path);
	}

	public void setDatabasePath(String path) {
		s.setDatabasePath(path);
	}

	public void setGeolocationDatabasePath(String path) {
		s.setGeolocationDatabasePath(path);
	}

	public void setPluginState(PluginState state) {
		s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
	}

	public void setRenderPriority(RenderPriority priority) {
		s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
	}
}
