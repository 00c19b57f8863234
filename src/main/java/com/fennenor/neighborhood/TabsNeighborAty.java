package com.fennenor.neighborhood;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fennenor.setting.Blacklist_obtainListAty;

/** 邻里: 关注的近邻, 拉黑的近邻 */
public class TabsNeighborAty extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("关注的近邻", Focus_neightborListAty.class);
		addTab("拉黑的近邻", Blacklist_obtainListAty.class);
	}

	private void addTab(String name, Class<?> cls) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(name).setIndicator(name).setContent(new Intent(this, cls)));
	}
}
