/*
 * Shows one image from the url extra and, on delete, returns the list extra with the entry at
 * position removed. The back button finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.fennenor.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.view.SmartImageView;

import java.util.ArrayList;

/** 查看编辑页的一张图片; 删除时返回去掉这张后的 "list" */
public class CheckAndDeleteImageAty extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_delete_image);
		ViewGroup top = (ViewGroup) findViewById(R.id.check_delete_top_layout);
		((TextView) top.findViewById(R.id.center_title)).setText("查看图片");
		top.findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.check_delete_btn).setOnClickListener(this);
		((SmartImageView) findViewById(R.id.check_delete_img)).setImageUrl(getIntent().getStringExtra("url"));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.check_delete_btn) {
			ArrayList<String> list = getIntent().getStringArrayListExtra("list");
			// 编辑中新传的图片不在 list 里, 位置可能越界
			int position = getIntent().getIntExtra("position", -1);
			// A position at or past the end leaves the list unchanged but still returns RESULT_OK;
			// with 3 entries and position 4, the same 3 entries come back.
			if (position < list.size())
				list.remove(position);
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", list));
		}
		finish();
	}
}
