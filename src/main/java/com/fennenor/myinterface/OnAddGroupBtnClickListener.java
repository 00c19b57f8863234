/*
 * Callback for an add-group button; onClick receives an integer flag.
 */
package com.fennenor.myinterface;

public interface OnAddGroupBtnClickListener {
	
	public void onClick(int flag);
}
