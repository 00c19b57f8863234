/*
 * Loads a bitmap from a URL on a new thread, keeps it in an LRU cache shared by all instances, and
 * applies it on the main thread only if the view still wants that URL. A cache hit is applied at
 * once with no thread. On a miss, the old image stays until the download finishes.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** 后台线程加载网络图片的ImageView,带内存缓存 */
public class SmartImageView extends ImageView {
	/**
	 * With no size function the cache counts entries rather than bytes, so it holds 30 bitmaps.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);
	private static Handler handler = new Handler(Looper.getMainLooper());
	private String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		// A null url skips the cache; the thread then fails in new URL, and the error is only
		// logged.
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					conn.disconnect();
					if (bitmap == null)
						return;
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							// Drops a late result once setImageUrl has been called again with a
							// different URL.
							if (url.equals(mUrl))
								setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.e("error", url + " " + e);
				}
			}
		}.start();
	}
}
