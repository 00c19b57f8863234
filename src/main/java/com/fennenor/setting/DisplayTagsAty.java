/*
 * Shows a fixed two-level tag list. Each entry in groups is a heading, and the row at the same
 * index in childs supplies its items. Both arrays are handed to DisPlayTagsAdp when the screen is
 * created.
 */
package com.fennenor.setting;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;

/**
 * @Package com.fennenor.setting
 * @Description: 展示可选择的标签
 * 
 */

public class DisplayTagsAty extends BaseActivity {
	private ExpandableListView expandableListView;
	private DisPlayTagsAdp adapter;
	public String[] groups = { "小区互动", "小区互娱", "小区互助", "小区互惠" };
	/**
	 * There must be one row here for each entry of groups, matched by index.
	 */
	public String[][] childs = {{ "狂战士", "龙骑士", "黑暗圣堂", },{ "小狗", "飞龙", "自爆妃子", }, { "步兵", "伞兵", "护士mm", },
			{ "乐福", "美特好", "华联", } };

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_tags);
		initView();
		// Built after initView, so expandableListView is already assigned when the adapter is set.
		adapter = new DisPlayTagsAdp(this, groups, childs);
		expandableListView.setAdapter(adapter);
	}
}
