/*
 * Checks that the SystemUtils converters and lookups return the caller's default, or an empty
 * string, when the input is missing, null or malformed.
 */
package com.valbevan.vssmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class SystemUtilsTest {

	@Test
	public void convertersFallBackToDefault() {
		// Spaces around the number are trimmed before parsing; non-numeric text or null gives the
		// default.
		assertEquals(7, SystemUtils.ConvertStringToInt(" 7 ", -1));
		assertEquals(-1, SystemUtils.ConvertStringToInt("x", -1));
		assertEquals(-1, SystemUtils.ConvertStringToInt(null, -1));
		// 12345678901 is beyond the int range, so this exercises the long parser.
		assertEquals(12345678901L, SystemUtils.ConvertStringToLong("12345678901", 0));
		assertEquals(3, SystemUtils.ConvertObjectToInt(Integer.valueOf(3), 0));
		assertEquals(200, SystemUtils.ConvertObjectToInt("200", -1));
		assertEquals(0, SystemUtils.ConvertObjectToInt(null, 0));
		assertTrue(SystemUtils.ConvertToBoolean("true", false));
		assertFalse(SystemUtils.ConvertToBoolean(Boolean.FALSE, true));
		// A string that is neither true nor false keeps the default.
		assertTrue(SystemUtils.ConvertToBoolean("maybe", true));
		assertEquals("d", SystemUtils.ConvertObjectToString(null, "d"));
	}

	@Test
	public void lookupsGiveEmptyForMissing() throws Exception {
		JSONObject json = new JSONObject("{\"msg\":\"success\",\"n\":5,\"data\":[1,2],\"z\":null}");
		assertEquals("success", SystemUtils.getJSONItem("msg", json));
		// Non-string values come back as their JSON text, and a JSON null comes back as empty.
		assertEquals("[1,2]", SystemUtils.getJSONItem("data", json));
		assertEquals("", SystemUtils.getJSONItem("z", json));
		assertEquals("", SystemUtils.getJSONItem("none", json));
		assertEquals("", SystemUtils.getJSONItem("msg", (JSONObject) null));
		assertEquals(5, SystemUtils.getJSONItemToInt("n", json));
		assertEquals(-1, SystemUtils.getJSONItemToInt("none", json, -1));
		// The same lookups are overloaded for fastjson objects, with the same empty result for
		// null.
		assertEquals("", SystemUtils.getJSONItem("msg", (com.alibaba.fastjson.JSONObject) null));
		com.alibaba.fastjson.JSONObject fj = com.alibaba.fastjson.JSONObject.parseObject("{\"action\":101}");
		assertEquals(101, SystemUtils.getJSONItemToInt("action", fj, 0));
		assertEquals("", SystemUtils.getJSONItem("sid", fj));
		// Text that cannot be parsed still yields an object, one without the key.
		assertFalse(SystemUtils.ParseStringToJSON("not json").has("action"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", 200);
		assertEquals(200, SystemUtils.getMapItemToInt("code", map));
		assertEquals("", SystemUtils.getMapItem("data", map));
		// A null map gives -1 from the int lookup.
		assertEquals(-1, SystemUtils.getMapItemToInt("code", null));
	}
}
