package com.fennenor.network;

/**
 * 网络请求回调, key 为请求时传入的标识
 */
public interface APICallBack {

	public void apiOnSuccess(int key, String strMsg);

	public void apiOnFailure(int key, String strMsg);

	public void apiOnSuccess(int key, String strMsg, int rkey);
}
