// Stand-in for afinal's BitmapCommonUtils: the app's external cache directory, else its internal one
package net.tsz.afinal.bitmap.core;

import android.content.Context;

import java.io.File;

public class BitmapCommonUtils {
	public static File getExternalCacheDir(Context context) {
		File f = context.getExternalCacheDir();
		return f != null ? f : context.getCacheDir();
	}
}
