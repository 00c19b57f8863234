/*
 * Shows a fixed catalogue of interest tags in four expandable groups and sends the user's chosen
 * tag codes to the server. Tags chosen earlier arrive as a comma-separated "tags" extra and are
 * handed to the adapter so it can mark them. The adapter's item callbacks record each code in po
 * when selected and in poDel when deselected. On confirm, the earlier tags are merged into po,
 * poDel is subtracted, and the result is posted with request 12005 and returned to the caller
 * before the screen closes.
 */
package com.fennenor.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyExpandListViewAty extends BaseActivity implements
		OnClickListener 
{
	private static final int TAGSBACKSHANGYIJI = 1209;
	private ImageButton left_btn;
	private TextView center_title;
	private ImageButton right_btn;
	private ExpandableListView mexpandableListView;
	private MyExpandListViewAdy adapter;
	
	private NetWorkRequest request = new NetWorkRequest(this);
	
	private StringBuffer sb = new StringBuffer();
	/**
	 * Filled from po on confirm and returned to the caller as the "tags" string-list extra.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	/**
	 * Codes selected in this session, stored as strings; as a set, selecting the same code twice
	 * keeps one entry.
	 */
	private Set<String> po = new HashSet<String>();
	/**
	 * Codes deselected in this session; on confirm they are removed from po, so a deselected
	 * earlier tag is dropped.
	 */
	private Set<String> poDel  = new HashSet<String>();
	/**
	 * Codes chosen before this screen opened, parsed from the "tags" extra; empty when the extra
	 * is absent.
	 */
	private Set<String> tagsStringList = new HashSet<String>();
	private List<String> mgroupList = new ArrayList<String>();
	
	/**
	 * Group names, in the order initData builds groups 0 to 3.
	 */
	private String[] titles =
	{ "互动","互娱", "互助", "互惠"};

	private List<String> parentList = new ArrayList<String>();

	private Map<String, List<String>> childList = new HashMap<String, List<String>>();

	private List<String> childItem = new ArrayList<String>();// 第二层数据
	private List<String> childItemPic;// 对应图片数据

	private String[] huyu =
	{"美容美体","周末郊游","远途旅游","德州扑克","其他扑克","围棋","中国象棋","国际象棋","音乐会友","卡拉OK","读书交流","麻将娱乐","电影","话剧","演唱会","体育赛事","博物馆","美术展览","手工作坊","摄影切磋","杀人游戏","密室逃脱","桌面游戏"};

	/**
	 * Each picture array is parallel to its name array, so index n of the codes belongs to index n
	 * of the names; the lengths must stay equal.
	 */
	private String[] huyuPic =
	{"2001","2002","2003","2006","2007","2009","2008","2004","2021","2005","2022","2023","2010","2011","2012","2013","2014","2015","2016","2017","2018","2019","2020"};
	private String[] huzhu=
	{"物管讨论","搭车拼车","代收快件","合送小孩","应急托儿","乐龄聚会","家务家政","学前教育","小学教育","初中教育","高中教育","课外兴趣","假期安排","健康讨论","理财讨论","宠物之友","公益活动","人生信仰"};
	private String[] huzhuPic=
			{"3001","3002","3003","3004","3005","3006","3007","3008","3009","3010","3011","3012","3013","3014","3015","3016","3017","3018"};
	private String[] hudong=
			{"健身房","瑜伽","跑步","自行车","游泳","乒乓球","羽毛球","网球","壁球","篮球","足球","排球","滑冰冰球","滑雪","射箭射击","武术拳道","台球","保龄球","高尔夫","马术","广场舞蹈","踢毽子","远足"};
	private String[] hudongPic = 
		{"1001","1021","1002","1003","1004","1005","1006","1007","1008","1009","1011","1010","1012","1013","1014","1015","1016","1017","1019","1020","1022","1018","1023"};
	private String[] huhui = {"家具","电器","衣物","书籍","工艺品","食品","精品互荐","团购推荐"};
	private String [] huhuiPic = {"4001","4002","4003","4004","4005","4006","4007","4008"};
	private String id;
	private String token;

	/**
	 * Wires the header bar: sets the title, shows the confirm button, and routes both buttons to
	 * onClick.
	 */
	private void InItTop() {
		ViewGroup v_top = (ViewGroup) findViewById(R.id.display_tags_top_layout);
		left_btn = (ImageButton) v_top.findViewById(R.id.left_btn);
		center_title = (TextView) v_top.findViewById(R.id.center_title);

		v_top = (ViewGroup) findViewById(R.id.display_tags_top_layout);
		right_btn = (ImageButton) v_top.findViewById(R.id.right_btn);

		center_title.setText("类别");
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.yes_icon);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}

	/**
	 * Builds the list and registers the selection callbacks; onCreate must have parsed the earlier
	 * tags before this runs.
	 */
	private void InItView() 
	{
		mexpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// 去掉前面默认的图标
		mexpandableListView.setGroupIndicator(null);
		mgroupList.add("互动");
		mgroupList.add("互娱");
		mgroupList.add("互助");
		mgroupList.add("互惠");
		mexpandableListView.setGroupIndicator(null);
		// The adapter must exist before initData, which calls adapter.setChildItemPic for each
		// group.
		adapter = new MyExpandListViewAdy(this, parentList, childList);
		adapter.setTagsStringList(tagsStringList);
		adapter.notifyDataSetChanged();
		initData();
		// Read after initData, which fills parentList; this expands all four groups.
		int groupCount = parentList.size();
		for (int i = 0; i < groupCount; i++) 
		{
			mexpandableListView.expandGroup(i);
		}
		adapter.setOnItemClick(new MyExpandListViewAdy.OnItemClick() {
			
			@Override
			public void click(int keyworld, int keyPic, String name, int position) 
			{
				// Codes are stored as strings; clearing poDel means a code deselected and then
				// reselected is kept on confirm.
				po.add(keyPic+""); 
				poDel.remove(keyPic+"");
				 Log.i("nihao", "act的po="+  po.toString()); Log.i("nihao",
				 "act的flag="+keyworld);
				  adapter.setPo(po);
				  adapter.notifyDataSetChanged();
			}

			@Override
			public void cancelClick(int keyworld, int keyPic, String name, int position)
			{
				Log.e("modric",po+"之前的po");
				// Recording the code in poDel is what drops it on confirm even if it came from the
				// earlier tags.
				po.remove(keyPic+"");
				poDel.add(keyPic+"");
				Log.e("modric",po+"之后的po");
				adapter.setPo(po);
				po.remove(keyPic+"");
				Log.e("tagsdebug", keyPic+"来来  移除的哪个？");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_tags);
		
			// Read before InItTop and InItView, so the adapter gets the parsed set instead of the
			// empty default.
			String tagsExtra = getIntent().getStringExtra("tags");
			if(tagsExtra!=null&&!Utils.IsNull(tagsExtra))
			{
				tagsStringList = new HashSet<String>(Arrays.asList(tagsExtra.split(",")));				
			}
		InItTop();
		InItView();
	}

	/**
	 * Builds one group for each title; i selects which pair of arrays supplies its names and
	 * codes.
	 */
	public void initData() {
		for (int i = 0; i < 4; i++) {
			String group = titles[i];
			parentList.add(group);
			// 遍历组名，给每个组下面的小item添加数据
			childItem = new ArrayList<String>();
			childItemPic = new ArrayList<String>();
			switch (i) {
			case 0:
				childItem.addAll(Arrays.asList(hudong));
				childItemPic.addAll(Arrays.asList(hudongPic));
				break;
			case 1:
				childItem.addAll(Arrays.asList(huyu));// 为每个组下面的小item赋值

				childItemPic.addAll(Arrays.asList(huyuPic));
				break;
			case 2:
				childItem.addAll(Arrays.asList(huzhu));
				childItemPic.addAll(Arrays.asList(huzhuPic));
				break;
			case 3:
				childItem.addAll(Arrays.asList(huhui));
				childItemPic.addAll(Arrays.asList(huhuiPic));
				break;
			default:
				break;
			}
			// Names go into childList by group title; codes go to the adapter by group index.
			childList.put(group, childItem);
			adapter.setChildItemPic(i, childItemPic);
			mexpandableListView.setAdapter(adapter);
			Log.i("tagsdata", "childList=" + childList.toString());
			Log.i("tagsdata", "setChildItemPic的i=" + i);
		}
	}

	/**
	 * left_btn closes without setting a result; right_btn confirms the selection, posts it and
	 * closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn: 
		Intent data = new Intent();		
		     if(tagsStringList!=null)    //显示的tags不为null            //点击确定键是已经选择好的tags			  
			  {
				 Log.e("tagsdebug","点击确定键是返回的tags是:"+tagsStringList.toString());				
				 Iterator<String> it = tagsStringList.iterator(); 
				 while(it.hasNext()) 
				 {					 	
					 // Merges the earlier tags into this session's selections.
					 po.add(it.next());   //将原来选中的加入到po中
				 }
				 if(poDel!=null&&poDel.size()>0)
				 {
					 Iterator<String> itdel = poDel.iterator();
					 while(itdel.hasNext()) 
					 {
						 po.remove(itdel.next());
					 }
				 }
				Log.i("jj", "ponew="+po.toString());
				 String poNew =po.toString();				
				Log.e("tagsdebug",poNew+"取消之后的");
				// Turns the set's text form into a "##"-joined list: for po {1001, 2003}, "[1001,
				// 2003]" becomes "1001, 2003", then "1001## 2003", then "1001##2003". An empty po
				// gives "[]" and an empty id.
				id =po.toString().substring(1, poNew.length()-1).replace(",", "##").replace(" ", "");
				// Falls back to "-1" when no access_token is stored.
				token = SettingUtils.getInstance(this).getValue("access_token", "-1");
				Log.e("tagsdebug",id+"有没有点过");
				// The request's result arrives in apiOnSuccess under the same code 12005.
				request.AttentionTag(12005, token, id);				
			  for(String key:po)
			  {
				  tags.add(key);				  
			  }
			  Log.e("tagsdebug", "安卓="+tags.toString());
			  // Callers get the codes both as a list under "tags" and as the "##"-joined string
			  // under "trueId".
			  data.putStringArrayListExtra("tags",tags);			  
			  data.putExtra("trueId",id);
			  adapter.setPo(po);
			  adapter.notifyDataSetChanged();
			  setResult(RESULT_OK, data);
			}
		  else   //点击确定键是还没有点击选择
		  {
			  Log.e("tagsdebug", "点击确定键是返回的tags=null");
				  for(String	key:po)
				 	  {
					  tags.add(key);
					  }			
				  for(String key:tags)
				 	  {
					  po.add(key);
					  }	
				
				  String	poNew =po.toString();				
				Log.e("tagsdebug",poNew+"取消之后的");
				id =po.toString().substring(1, poNew.length()-1).replace(",", "##").replace(" ", "");
				token = SettingUtils.getInstance(this).getValue("access_token", "-1");
				request.AttentionTag(12005, token, id);
				Log.e("tagsdebug", "安卓="+tags.toString());
				 data.putStringArrayListExtra("tags",tags);
				  adapter.setPo(po);
				  adapter.notifyDataSetChanged();
				  setResult(RESULT_OK, data);
		  }						 
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the response to the tag request by parsing it into BaseParsing, then passes every
	 * response on to the base class.
	 */
	@Override
	public void apiOnSuccess(int api, String strMsg) 
	{
		BaseParsing parsing = null;
		Gson gson = new Gson();
		switch (api) 
		{
			case 12005:
				Log.e("tagsdebug", "关注标签JSON"+strMsg);
				parsing = gson.fromJson(strMsg,BaseParsing.class);
				parsing.getCode();
				break;

		}
			super.apiOnSuccess(api, strMsg);		
	}

}
