/*
 * Contract for a view that accepts an empty view through a public setter and through an internal
 * setter.
 */
package com.norterix.net.microsearchclient.pulltorefresh.internal;

import android.view.View;

/**
 * 设置空View的接口，setEmptyViewInternal用于内部直接设置空View。
 */
public interface EmptyViewMethodAccessor {
	public void setEmptyView(View v);

	public void setEmptyViewInternal(View emptyView);
}
