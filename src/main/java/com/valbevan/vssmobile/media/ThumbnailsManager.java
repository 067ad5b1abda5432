/*
 * Builds cache paths under Common's cover path and writes bitmaps there; the constructor only
 * creates that directory. Example: uuid "abc" and channel 1 give the cover path, a slash, then
 * "abc_1.png".
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.utils.BitmapUtils;

import java.io.File;

/**
 * 缩略图管理：通道封面和报警图片缓存在 MediaManager 登记的封面目录下
 */
public class ThumbnailsManager {

	/**
	 * 建立缩略图目录，须在 MediaManager 之后创建
	 */
	public ThumbnailsManager(Context context) {
		File dir = new File(Common.getInstance().getCoverPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 通道封面文件，channel 从1开始
	 */
	public static String getThumbnailpath(String uuid, int channel) {
		return getThumbnailpath(uuid + "_" + channel + ".png");
	}

	/**
	 * 缓存文件 localName 的完整路径
	 */
	public static String getThumbnailpath(String localName) {
		return Common.getInstance().getCoverPath() + "/" + localName;
	}

	public static void saveThumbnails(Bitmap bitmap, String localName) {
		BitmapUtils.saveBitmap(bitmap, getThumbnailpath(localName));
	}
}
