/*
 * Builds the logged-in main screen as five tabs, each hosting a whole activity, in the order they
 * are added, and starts the chat service when a user id is stored.
 */
package com.fennenor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fennenor.events.Events_HomePageAty;
import com.fennenor.group.MyGroupAty;
import com.fennenor.homepage.HomepageAty;
import com.fennenor.message.MessageActivity;
import com.fennenor.service.ChatService;
import com.fennenor.util.SettingUtils;

/** 登录后的主页面: 首页, 活动, 群组, 对话, 消息 */
public class TabsAty extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("首页", HomepageAty.class);
		addTab("活动", Events_HomePageAty.class);
		addTab("群组", MyGroupAty.class);
		addTab("对话", DialogueListAty.class);
		addTab("消息", MessageActivity.class);
		// "-1" is the default when no user_id is saved, so the service starts only for a stored
		// id.
		if (!SettingUtils.getInstance(this).getValue("user_id", "-1").equals("-1"))
			startService(new Intent(this, ChatService.class));
	}

	private void addTab(String name, Class<?> cls) {
		TabHost host = getTabHost();
		// The tab name serves as both the spec tag and the visible label.
		host.addTab(host.newTabSpec(name).setIndicator(name).setContent(new Intent(this, cls)));
	}
}
