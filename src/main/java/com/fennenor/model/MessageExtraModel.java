/*
 * Two boolean flags, result and hadDispose; both are false until set, since Java booleans default
 * to false.
 */
package com.fennenor.model;

/**
 * 消息提醒Model
 */
public class MessageExtraModel {
	private boolean result;
	private boolean hadDispose;
	public boolean isHadDispose() {
		return hadDispose;
	}
	public void setHadDispose(boolean hadDispose) {
		this.hadDispose = hadDispose;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}

}
