/*
 * Checks TimeUtil's conversions: the timeline's pixel scale against recording files, the
 * fixed-width date text, and the local-UTC round trip along with the hour-minute comparison. The
 * dir helper builds a DirInfo on a single day with the given start and end times.
 */
package com.valbevan.vssmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.entity.MyRect;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TimeUtilTest {

	private static DirInfo dir(int sh, int sm, int ss, int eh, int em, int es) {
		return new DirInfo(0, 2024, 3, 7, sh, sm, ss, 2024, 3, 7, eh, em, es, Constants.P2PType_MN, "", "");
	}

	@Test
	public void timelinePxAndTimeAgree() {
		DirInfo d = dir(10, 0, 0, 10, 10, 0);
		int px = TimeUtil.parseTimeToPx(d, null);
		// 10:00 is 36000 seconds after midnight, so the file starts at 36000 / SECONDS_PER_PX
		// pixels, and its 600-second length spans 600 / SECONDS_PER_PX.
		assertEquals(36000 / TimeUtil.SECONDS_PER_PX, px);
		assertEquals(TimeUtil.getDirStartTime(d), TimeUtil.calculateCurTime(px, null));
		assertEquals(600 / TimeUtil.SECONDS_PER_PX, TimeUtil.parseDirToLong(d));
		// a scroll to the middle of the span lands inside the file
		long mid = TimeUtil.calculateCurTime(px + (int) TimeUtil.parseDirToLong(d) / 2, null);
		assertTrue(mid > TimeUtil.getDirStartTime(d) && mid < TimeUtil.getDirEndTime(d));

		// The second file runs from 23:50 to 00:10, which is 20 minutes or 1200 seconds.
		List<MyRect> rects = TimeUtil.parseToRect(Arrays.asList(d, dir(23, 50, 0, 0, 10, 0)));
		assertEquals(px, rects.get(0).left);
		assertEquals(px + 600 / TimeUtil.SECONDS_PER_PX, rects.get(0).right);
		// a file running past midnight keeps a positive length
		assertEquals(1200 / TimeUtil.SECONDS_PER_PX, rects.get(1).right - rects.get(1).left);
	}

	@Test
	public void transToStringHasFixedFields() {
		long ms = TimeUtil.transTime(2024, 3, 7, 9, 5, 4);
		String s = TimeUtil.transToString(ms + 1000);
		assertEquals(19, s.length());
		// 09:05:04 plus 1000 ms is 09:05:05, zero-padded to 19 characters.
		assertEquals("2024-03-07 09:05:05", s);
	}

	@Test
	public void utcRoundTripAndCompare() {
		String local = "2024-03-07 23:30:00";
		assertEquals(local, TimeUtil.transTime(TimeUtil.transUTC(local, true)));
		assertEquals(local, TimeUtil.transUTC(local, false));
		// compareTime is true only when the first time is strictly earlier, so an equal or later
		// time gives false.
		assertTrue(TimeUtil.compareTime("09:59", "10:00"));
		assertFalse(TimeUtil.compareTime("10:00", "10:00"));
		assertFalse(TimeUtil.compareTime("23:00", "09:00"));
	}
}
