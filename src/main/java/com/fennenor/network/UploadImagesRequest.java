package com.fennenor.network;

import java.io.File;

/**
 * 上传图片 (multipart, 文件字段名 file)
 */
public class UploadImagesRequest {
	private APICallBack back;

	public UploadImagesRequest(APICallBack back) {
		this.back = back;
	}

	public void UpLoadImg(int key, String token, File file, boolean b) {
		NetWorkRequest.send(back, key, "UpLoadImg", file, "token", token, "b", String.valueOf(b));
	}

	public void UpLoadImgAvatar(int key, String token, File file, String a, String b) {
		NetWorkRequest.send(back, key, "UpLoadImgAvatar", file, "token", token, "a", a, "b", b);
	}
}
