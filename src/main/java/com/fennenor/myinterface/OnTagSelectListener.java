/*
 * Callback fired when a tag is chosen, passing its id and name.
 */
package com.fennenor.myinterface;

public interface OnTagSelectListener {
	
	public void onSelect(String id, String name);
}
