package com.norterix.net.microsearchclient.canrefresh;

/**
 * 下拉刷新和加载更多的统一接口
 */
public interface CanRefresh {
	/**
	 * 当手指松开后刷新的前奏
	 */
	public void onPrepare();

	/**
	 * 手指拖动的动画 ,值的范围从 0到 1
	 */
	public void onPositionChange(float f);

	/**
	 * 完成操作
	 */
	public void onComplete();

	/**
	 * 重置试图为初始状态
	 */
	public void onReset();

	/**
	 * 松开手指，处于拖动状态
	 */
	public void onRelease();
	/**
	 * 是否是头部动画
	 */
	public void setIsHeaderOrFooter(boolean isHeader);
}
