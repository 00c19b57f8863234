package com.fennenor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.welvelix.client.XXApp;

import java.io.File;
import java.io.FileOutputStream;

/** 图片: 相册目录, 压缩, 裁剪结果保存 */
public class ImageUtil {

	/**
	 * App-specific pictures directory; mkdirs does nothing when it already exists. Every upload
	 * copy and crop result is written here.
	 */
	public static File getAlbumDir() {
		File dir = XXApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}

	// 按宽高缩小后压缩成jpg, 返回要上传的文件
	public static File getimage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the image size; no pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// Picks the largest power-of-two sample size that keeps both sides at or above the target.
		// Example: 4000x3000 to 1000x750 gives scale 4, a 1000x750 result.
		while (opts.outWidth / (scale * 2) >= width && opts.outHeight / (scale * 2) >= height)
			scale *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// If decoding fails, the original path comes back unchanged instead of a JPEG copy.
		if (bitmap == null)
			return new File(path);
		return save(bitmap, "upload_" + System.currentTimeMillis() + ".jpg");
	}

	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	// 裁剪返回的图片(return-data)保存后返回路径
	public static String getPhotoPath(Context context, Intent data) {
		Bitmap bitmap = data.getExtras().getParcelable("data");
		return save(bitmap, "crop_" + System.currentTimeMillis() + ".jpg").getPath();
	}

	/**
	 * JPEG quality 80 under getAlbumDir(); the millisecond timestamp in the name keeps files
	 * apart.
	 */
	private static File save(Bitmap bitmap, String name) {
		File file = new File(getAlbumDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
