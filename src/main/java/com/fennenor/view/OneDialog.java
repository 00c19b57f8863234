/*
 * CommonRemDialog with the middle button removed, leaving the top and cancel buttons.
 */
package com.fennenor.view;

import android.content.Context;
import android.view.View;

/** 底部弹出:一个按钮 + 取消 */
public class OneDialog extends CommonRemDialog {

	public OneDialog(Context context) {
		super(context);
		mbtn_down.setVisibility(View.GONE);
	}

	/**
	 * Replaces the default cancel action, so this listener must close the dialog itself.
	 */
	public void setOnButtonCanClickListener(View.OnClickListener listener) {
		mbtn_cancel.setOnClickListener(listener);
	}
}
