package com.fennenor.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashSet;

/** 图片第一次显示时淡入 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	private static HashSet<String> displayed = new HashSet<String>();

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && displayed.add(imageUri)) {
			AlphaAnimation fade = new AlphaAnimation(0, 1);
			fade.setDuration(500);
			view.startAnimation(fade);
		}
	}
}
