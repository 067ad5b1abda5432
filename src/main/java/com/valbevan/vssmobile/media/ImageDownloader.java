/*
 * Loads one image off the UI thread and hands it to the callback on the UI thread. A cached file
 * named localName under the cover directory wins; otherwise an HTTP source is downloaded into that
 * cache path and decoded; otherwise url is tried as a local file path and last as an S3 key, whose
 * bitmap is then cached. A null bitmap from any failing step means no callback.
 */
package com.valbevan.vssmobile.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valbevan.vssmobile.s3.S3;
import com.valbevan.vssmobile.utils.BitmapUtils;

import java.io.File;

/**
 * 异步加载图片：先查缩略图缓存，再按来源用 HTTP、本地文件或 S3 获取，远程图片存入缓存
 */
public class ImageDownloader {

	/**
	 * @param url       HTTP 地址（fromHttp）、本地文件路径或 S3 的 key
	 * @param localName 缓存文件名，见 ThumbnailsManager.getThumbnailpath(String)
	 * @param callback  成功时在UI线程回调，带回同一个 url
	 */
	public void imageDownload(final String url, final ImageView imageView, final String localName,
			final OnImageDownload callback, final boolean fromHttp) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				String path = ThumbnailsManager.getThumbnailpath(localName);
				if (new File(path).exists()) {
					return BitmapFactory.decodeFile(path);
				}
				if (fromHttp) {
					return BitmapUtils.DownloadBitmap(url, path, true) ? BitmapFactory.decodeFile(path) : null;
				}
				// A local file is decoded in place and not copied into the cache.
				if (new File(url).exists()) {
					return BitmapFactory.decodeFile(url);
				}
				Bitmap bitmap = null;
				try {
					bitmap = S3.getDataForObject(url);
				} catch (Exception e) {
					// 下载失败不回调
					e.printStackTrace();
				}
				if (bitmap != null) {
					ThumbnailsManager.saveThumbnails(bitmap, localName);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					callback.onDownloadSucc(bitmap, url, imageView);
				}
			}
		}.execute();
	}
}
