/*
 * A bottom-anchored, full-width dialog with seven stacked buttons. Slots 0..5 take text and click
 * listeners through the numbered setters, and slot 6 is a fixed cancel button.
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

/** 底部弹出:六个选项 + 取消 */
public class MyMoreDialog extends Dialog {
	/**
	 * Index 6 is cancel; indices 0..5 match the setters from One through Six.
	 */
	private Button[] mBtns = new Button[7];

	public MyMoreDialog(Context context) {
		super(context);
		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Buttons are added in array order, so each index is also the button's position from the
		// top.
		for (int i = 0; i < mBtns.length; i++) {
			mBtns[i] = new Button(context);
			layout.addView(mBtns[i]);
		}
		mBtns[6].setText("取消");
		mBtns[6].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel() closes the dialog and fires any cancel listener. Buttons 0..5 have no
				// default action and do not close the dialog themselves.
				cancel();
			}
		});
		setContentView(layout);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOneBtnText(String text) {
		mBtns[0].setText(text);
	}

	public void setTwoBtnText(String text) {
		mBtns[1].setText(text);
	}

	public void setThreeBtnText(String text) {
		mBtns[2].setText(text);
	}

	public void setFourBtnText(String text) {
		mBtns[3].setText(text);
	}

	public void setFiveBtnText(String text) {
		mBtns[4].setText(text);
	}

	public void setSixBtnText(String text) {
		mBtns[5].setText(text);
	}

	public void setOnButtonOneClickListener(View.OnClickListener listener) {
		mBtns[0].setOnClickListener(listener);
	}

	public void setOnButtonTwoClickListener(View.OnClickListener listener) {
		mBtns[1].setOnClickListener(listener);
	}

	public void setOnButtonThreeClickListener(View.OnClickListener listener) {
		mBtns[2].setOnClickListener(listener);
	}

	public void setOnButtonFourClickListener(View.OnClickListener listener) {
		mBtns[3].setOnClickListener(listener);
	}

	public void setOnButtonFiveClickListener(View.OnClickListener listener) {
		mBtns[4].setOnClickListener(listener);
	}

	public void setOnButtonSixClickListener(View.OnClickListener listener) {
		mBtns[5].setOnClickListener(listener);
	}
}
