/*
 * Each setter replaces one piece of a loading layout's appearance: the last-updated line, the
 * loading icon, one of the three state labels, or the typeface.
 */
package com.norterix.net.microsearchclient.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * LoadingLayout的可配置部分：各状态的标签文字、加载图标和字体。
 */
public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
}
