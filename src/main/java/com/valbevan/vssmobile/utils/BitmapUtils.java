package com.valbevan.vssmobile.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * Writes the bitmap as PNG, creating the parent folder; false on failure.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads an image to localPath. An existing file is kept unless overwrite; true when the
	 * file is there afterwards. A failed download leaves no partial file.
	 */
	public static boolean DownloadBitmap(String url, String localPath, boolean overwrite) {
		File file = new File(localPath);
		if (file.exists() && !overwrite) {
			return true;
		}
		File temp = new File(localPath + ".tmp");
		temp.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return temp.length() > 0 && temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			return false;
		}
	}
}
