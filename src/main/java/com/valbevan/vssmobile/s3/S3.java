package com.valbevan.vssmobile.s3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazonaws.services.s3.model.S3Object;
import com.valbevan.vssmobile.MainActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Alarm pictures in the picture bucket. Key form: "<mediakey>_<n-1><mediaext>".
 */
public class S3 {

	/**
	 * Downloads and decodes the picture; null when it is not an image. Throws on a failed request.
	 */
	public static Bitmap getDataForObject(String key) throws IOException {
		S3Object object = MainActivity.clientManager.s3().getObject(AmazonClientManager.PICTURE_BUCKET, key);
		InputStream in = object.getObjectContent();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
