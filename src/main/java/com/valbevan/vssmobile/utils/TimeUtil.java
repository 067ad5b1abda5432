package com.valbevan.vssmobile.utils;

import android.content.Context;

import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.entity.MyRect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock strings, time-zone conversions for the event queries, and the playback timeline.
 *
 * The timeline is a 24 h ruler in px: x = seconds since midnight / SECONDS_PER_PX, so 00:00:00 is
 * x 0 and the whole day is 86400 / SECONDS_PER_PX px wide.
 */
public class TimeUtil {

	/** seconds of recording per timeline px */
	public static final int SECONDS_PER_PX = 10;

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final long DAY_MS = 24 * 3600 * 1000L;

	public static String getCurrentDate() {
		return getCurrentTime("yyyy-MM-dd");
	}

	public static String getCurrentTime() {
		return getCurrentTime(DATE_TIME);
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Local "yyyy-MM-dd HH:mm:ss" to a query time: in UTC for DynamoDB (forDynamo), else the
	 * local time as it is (the MN cloud takes and gives local times). A text that does not parse
	 * is returned unchanged.
	 */
	public static String transUTC(String localTime, boolean forDynamo) {
		if (!forDynamo) {
			return localTime;
		}
		try {
			Date date = new SimpleDateFormat(DATE_TIME, Locale.US).parse(localTime);
			SimpleDateFormat utc = new SimpleDateFormat(DATE_TIME, Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			return utc.format(date);
		} catch (ParseException e) {
			return localTime;
		}
	}

	/**
	 * A stored UTC "yyyy-MM-dd HH:mm:ss" as local time for display; a text that does not parse
	 * is returned unchanged.
	 */
	public static String transTime(String utcTime) {
		try {
			SimpleDateFormat utc = new SimpleDateFormat(DATE_TIME, Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			return new SimpleDateFormat(DATE_TIME, Locale.US).format(utc.parse(utcTime));
		} catch (Exception e) {
			return utcTime;
		}
	}

	/**
	 * True when begin ("HH:mm") is earlier than end.
	 */
	public static boolean compareTime(String begin, String end) {
		return toMinutes(begin) < toMinutes(end);
	}

	private static int toMinutes(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	/**
	 * Local date and time (month 1-12) to epoch ms.
	 */
	public static long transTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	/**
	 * Epoch ms to local "yyyy-MM-dd HH:mm:ss", always 19 characters.
	 */
	public static String transToString(long ms) {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(ms));
	}

	/**
	 * Start of the file in ms since midnight.
	 */
	public static long getDirStartTime(DirInfo dir) {
		return ((dir.getDirStartTime_hour() * 60 + dir.getDirStartTime_minute()) * 60 + dir.getDirStartTime_second()) * 1000L;
	}

	/**
	 * End of the file in ms since the midnight it started after; a file that runs past midnight
	 * ends after 24 h.
	 */
	public static long getDirEndTime(DirInfo dir) {
		long end = ((dir.getDirEndTime_hour() * 60 + dir.getDirEndTime_minute()) * 60 + dir.getDirEndTime_second()) * 1000L;
		return end < getDirStartTime(dir) ? end + DAY_MS : end;
	}

	/**
	 * Timeline x of the file's start.
	 */
	public static int parseTimeToPx(DirInfo dir, Context context) {
		return (int) (getDirStartTime(dir) / 1000 / SECONDS_PER_PX);
	}

	/**
	 * Length of the file on the timeline, in px.
	 */
	public static long parseDirToLong(DirInfo dir) {
		return (getDirEndTime(dir) - getDirStartTime(dir)) / 1000 / SECONDS_PER_PX;
	}

	/**
	 * Timeline x back to ms since midnight.
	 */
	public static long calculateCurTime(int scrollX, Context context) {
		return scrollX * SECONDS_PER_PX * 1000L;
	}

	/**
	 * One span per file, in timeline px.
	 */
	public static List<MyRect> parseToRect(List<DirInfo> dirList) {
		List<MyRect> rects = new ArrayList<MyRect>();
		for (DirInfo dir : dirList) {
			MyRect rect = new MyRect();
			rect.left = parseTimeToPx(dir, null);
			rect.right = rect.left + (int) parseDirToLong(dir);
			rects.add(rect);
		}
		return rects;
	}
}
