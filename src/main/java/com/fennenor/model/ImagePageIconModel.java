/*
 * Holds one selection flag; the field initializer runs before the constructor body, so the
 * constructor argument always sets the starting value.
 */
package com.fennenor.model;

public class ImagePageIconModel {
	public ImagePageIconModel(boolean isSelect){
		IsSelect=isSelect;
	}
	private boolean IsSelect = false;

	public boolean isIsSelect() {
		return IsSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.IsSelect = isSelect;
	}

}
