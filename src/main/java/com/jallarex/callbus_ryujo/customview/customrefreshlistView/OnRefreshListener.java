/*
 * Callback interface with one method for refreshing and one for loading more.
 */
package com.jallarex.callbus_ryujo.customview.customrefreshlistView;

/**
 * 下拉刷新接口
 */
public interface OnRefreshListener {
	public abstract void onRefresh();
	public abstract void onLoadMoring();
}
