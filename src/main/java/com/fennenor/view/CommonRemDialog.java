/*
 * A dialog anchored to the bottom of the screen with three stacked buttons; the last one cancels
 * the dialog unless its listener is replaced. The fields are protected so subclasses such as
 * OneDialog can hide or rewire buttons. Callers set the three texts and the top and middle
 * listeners.
 */
package com.fennenor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/** 底部弹出:两个按钮 + 取消 */
public class CommonRemDialog extends Dialog {
	protected Button mbtn_top, mbtn_down, mbtn_cancel;

	public CommonRemDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mbtn_top = new Button(context);
		mbtn_down = new Button(context);
		mbtn_cancel = new Button(context);
		layout.addView(mbtn_top);
		layout.addView(mbtn_down);
		layout.addView(mbtn_cancel);
		mbtn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		setContentView(layout);
		// Bottom gravity plus MATCH_PARENT width pins the dialog to the bottom edge across the
		// full screen width.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setTopBtnText(String text) {
		mbtn_top.setText(text);
	}

	public void setDownBtnText(String text) {
		mbtn_down.setText(text);
	}

	public void setCancelBtnText(String text) {
		mbtn_cancel.setText(text);
	}

	public void setOnButtonTopClickListener(View.OnClickListener listener) {
		mbtn_top.setOnClickListener(listener);
	}

	public void setOnButtonDownClickListener(View.OnClickListener listener) {
		mbtn_down.setOnClickListener(listener);
	}
}
