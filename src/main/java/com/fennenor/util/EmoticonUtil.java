package com.fennenor.util;

import android.content.Context;

/** 表情代码 -> 图片 drawable/emoji_<代码> */
public class EmoticonUtil {
	public static int getEmoticonResId(String code, Context context) {
		return context.getResources().getIdentifier("emoji_" + code, "drawable", context.getPackageName());
	}
}
