/*
 * Shows the service terms string resource in a scrollable text view, under a title bar whose left
 * button closes the screen.
 */
package com.fennenor.setting;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;

//服务条款
public class ServiceTermAty extends BaseActivity {

	private ImageButton left_btn;
	private TextView center_title, mtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviewtem);
		// InItTop needs the layout set by setContentView in order to find the title bar group.
		InItTop();
		mtv = (TextView) findViewById(R.id.text);
		mtv.setText(R.string.service_term);
		// ScrollingMovementMethod lets the TextView itself scroll text that is taller than the
		// view.
		mtv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void InItTop() {
		ViewGroup group = (ViewGroup) findViewById(R.id.serviewtem_top_layout);
		left_btn = (ImageButton) group.findViewById(R.id.left_btn);
		center_title = (TextView) group.findViewById(R.id.center_title);
		center_title.setText("服务条款");
		left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
}
