/*
 * Mutable pair of an image url and a hasValue flag; a new instance starts with false and null.
 */
package com.fennenor.model;

public class ImageModel {
	private boolean hasValue;
	private String url;
	public boolean isHasValue() {
		return hasValue;
	}
	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
