package com.fennenor.util;

import android.content.Context;

import com.jinlin.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** 表情列表:分类 -> 表情代码(res/values/emoji.xml) */
public class EmojiParser {
	private static EmojiParser mParser;
	private HashMap<String, ArrayList<String>> mEmoMap = new HashMap<String, ArrayList<String>>();

	private EmojiParser(Context context) {
		mEmoMap.put("nil", new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.emoji))));
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (mParser == null)
			mParser = new EmojiParser(context);
		return mParser;
	}

	public HashMap<String, ArrayList<String>> getEmoMap() {
		return mEmoMap;
	}
}
