/*
 * Lists every interest tag in expanded groups. Tapping one returns its four-digit code as CATEID
 * and its name as CATENAME with RESULT_OK. The display names mirror Utils.TAGS in the same order,
 * so the group and child positions index both arrays.
 */
package com.ixvator.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.myinterface.OnTagSelectListener;
import com.fennenor.setting.DisPlayTagsAdp;
import com.fennenor.util.Utils;

/** 选一个分类标签, 返回 CATEID(4位编号) 和 CATENAME */
public class CategoryActivity extends BaseActivity implements OnTagSelectListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		ViewGroup top = (ViewGroup) findViewById(R.id.category_top_layout);
		((TextView) top.findViewById(R.id.center_title)).setText("选择分类");
		// The back button finishes without setting a result, so the caller receives
		// RESULT_CANCELED.
		top.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 标签表 "1001健身房" 去掉编号只显示名字
		final String[][] names = new String[Utils.TAGS.length][];
		for (int i = 0; i < names.length; i++) {
			names[i] = new String[Utils.TAGS[i].length];
			for (int j = 0; j < names[i].length; j++)
				names[i][j] = Utils.TAGS[i][j].substring(4);
		}
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.category_list);
		lv.setAdapter(new DisPlayTagsAdp(this, Utils.TAG_GROUPS, names));
		// Every group is expanded up front, so all tags are visible without tapping a header.
		for (int i = 0; i < names.length; i++)
			lv.expandGroup(i);
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The first four characters are the code, so the entry "1002跑步" returns id "1002".
				onSelect(Utils.TAGS[groupPosition][childPosition].substring(0, 4), names[groupPosition][childPosition]);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	public void onSelect(String id, String name) {
		setResult(RESULT_OK, new Intent().putExtra("CATEID", id).putExtra("CATENAME", name));
		finish();
	}
}
