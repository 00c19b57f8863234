/*
 * Passes its view list straight to FacePageAdeapter; the context argument goes nowhere.
 */
package com.fennenor.view;

import android.content.Context;
import android.view.View;

import com.welvelix.client.FacePageAdeapter;

import java.util.List;

/** 图片浏览的ViewPager适配器(同表情页的适配器) */
public class NewsHanderImageAdapter extends FacePageAdeapter {
	public NewsHanderImageAdapter(Context context, List<View> views) {
		super(views);
	}
}
