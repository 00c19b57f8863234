/*
 * Application singleton that initializes the map SDK at startup, loads the emoji table, and gives
 * the emoji keyboard the keys of the first category.
 */
package com.welvelix.client;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.fennenor.util.EmojiParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXApp extends FrontiaApplication {
	private  static XXApp mApplication;
	/*表情一页可显示的数量*/
	public static int NUM = 27;  
	/**
	 * Only index[0] is read, by getFaceMap.
	 */
	private String[] index = {"nil", "nature", "objects", "people", "places", "symbols"};
	public static final int NUM_PAGE = 3;  
	private List<String> mFaceMap = new ArrayList<String>();
	public static HashMap<String, ArrayList<String>> mEmojiMap;
	/**
	 * 获得应用的单例
	 */
	public synchronized static XXApp getInstance() {
		// mApplication is set in onCreate, so this returns null until the application has started.
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(this);
		mApplication = this;
		mEmojiMap = EmojiParser.getInstance(this).getEmoMap();
	}

	public List<String> getFaceMap() {
		// Refills and returns the same list each time, so callers holding it see its contents
		// replaced.
		mFaceMap.clear();
		mFaceMap.addAll(mEmojiMap.get(index[0]));
		return mFaceMap;
	}
}
