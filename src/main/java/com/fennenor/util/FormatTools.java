package com.fennenor.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvelix.client.XXApp;

import java.io.InputStream;

/** 图片格式转换 */
public class FormatTools {
	private static FormatTools tools = new FormatTools();

	public static FormatTools getInstance() {
		return tools;
	}

	public Drawable InputStream2Drawable(InputStream is) {
		return new BitmapDrawable(XXApp.getInstance().getResources(), BitmapFactory.decodeStream(is));
	}
}
