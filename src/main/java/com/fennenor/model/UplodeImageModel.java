/*
 * Width and height arrive as strings, so callers parse them before using them as sizes.
 */
package com.fennenor.model;

/**
 * 上传图片的返回 (UplodeImageParsing.data)
 */
public class UplodeImageModel {
	private String url;
	private String width;
	private String height;
	public String getUrl() {
		return url;
	}
	public String getWidth() {
		return width;
	}
	public String getHeight() {
		return height;
	}
}
