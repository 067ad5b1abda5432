package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Conversions that fall back to a default instead of throwing, lookups that give "" for a
 * missing key or a null container, and a few file and spinner helpers.
 */
public class SystemUtils {

	public static boolean ConvertToBoolean(Object obj, boolean def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		String str = obj.toString().trim();
		if (str.equalsIgnoreCase("true")) {
			return true;
		} else if (str.equalsIgnoreCase("false")) {
			return false;
		}
		return def;
	}

	public static long ConvertStringToLong(String str, long def) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int ConvertStringToInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * A Number gives its int value; anything else is parsed from its text.
	 */
	public static int ConvertObjectToInt(Object obj, int def) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		return obj == null ? def : ConvertStringToInt(obj.toString(), def);
	}

	public static String ConvertObjectToString(Object obj, String def) {
		return obj == null ? def : obj.toString();
	}

	/**
	 * Never null: a text that does not parse gives an empty object.
	 */
	public static JSONObject ParseStringToJSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * The item as text: "" when the object is null or the key is missing or JSON null. An object
	 * or array item gives its JSON text.
	 */
	public static String getJSONItem(String key, JSONObject json) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.opt(key).toString();
	}

	public static String getJSONItem(String key, com.alibaba.fastjson.JSONObject json) {
		if (json == null || json.get(key) == null) {
			return "";
		}
		return json.getString(key);
	}

	public static int getJSONItemToInt(String key, JSONObject json) {
		return getJSONItemToInt(key, json, 0);
	}

	public static int getJSONItemToInt(String key, JSONObject json, int def) {
		return ConvertStringToInt(getJSONItem(key, json), def);
	}

	public static int getJSONItemToInt(String key, com.alibaba.fastjson.JSONObject json, int def) {
		return ConvertStringToInt(getJSONItem(key, json), def);
	}

	public static String getMapItem(String key, Map<String, Object> map) {
		if (map == null) {
			return "";
		}
		return ConvertObjectToString(map.get(key), "");
	}

	/**
	 * -1 when the item is missing or not a number.
	 */
	public static int getMapItemToInt(String key, Map<String, Object> map) {
		return ConvertStringToInt(getMapItem(key, map), -1);
	}

	public static String getStringMapItem(String key, Map<String, String> map) {
		if (map == null) {
			return "";
		}
		return ConvertObjectToString(map.get(key), "");
	}

	public static int getStringMapItemToInt(String key, Map<String, String> map) {
		return ConvertStringToInt(getStringMapItem(key, map), -1);
	}

	public static String getBundleItem(String key, Bundle bundle) {
		if (bundle == null) {
			return "";
		}
		return ConvertObjectToString(bundle.get(key), "");
	}

	/**
	 * Fills the spinner from a string array and selects selectedPos, moved into the array's range
	 * (a position kept from a longer list selects the last item).
	 */
	public static void FillAdapter(Spinner spinner, Context context, int layoutRes, int arrayRes, int selectedPos, AdapterView.OnItemSelectedListener listener) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayRes, layoutRes);
		spinner.setAdapter(adapter);
		int pos = Math.max(0, Math.min(selectedPos, adapter.getCount() - 1));
		spinner.setSelection(pos);
		spinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Size in bytes, 0 for a missing file.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * The file path behind a media content URI, or null when the provider has none.
	 */
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Asks the media scanner to index the file so the gallery shows it.
	 */
	public static void scanFile(String path, Context context) {
		if (path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}
}
