package com.valbevan.vssmobile.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ImageDownloader 的回调，在UI线程调用，c_url 与请求时的 url 相同
 */
public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView);
}
