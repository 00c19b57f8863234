/*
 * Adds nothing to SmartImageView; it loads and caches images exactly as its parent does.
 */
package com.fennenor.view;

import android.content.Context;
import android.util.AttributeSet;

/** 聊天消息里的图片 */
public class IMSmartImageView extends SmartImageView {
	public IMSmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
