/*
 * Checks the two device-list parsers: parseMNDevicelist reads a bare JSON array, and
 * parseDevicelist reads an object whose state must be 0. Both map the fields onto DeviceInfo and
 * tag each entry with its P2P type.
 */
package com.valbevan.vssmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbevan.vssmobile.entity.DeviceInfo;

import java.util.List;

import org.junit.Test;

public class JSONHelperTest {

	@Test
	public void parseMNDevicelist() {
		List<DeviceInfo> list = JSONHelper.parseMNDevicelist("[{\"sid\":\"U1\",\"devicename\":\"Door\",\"online\":\"1\",\"isOwn\":\"true\",\"channelNum\":\"4\"},"
				+ "{\"sid\":\"U2\",\"devicename\":\"Yard\",\"online\":\"0\",\"isOwn\":\"false\"}]");
		assertEquals(2, list.size());
		DeviceInfo a = list.get(0);
		assertEquals("U1", a.getUuid());
		assertEquals("Door", a.getDevname());
		assertEquals("1", a.getOnline());
		assertTrue(a.getIsOwn());
		// isOwn "true" becomes a boolean, while the channel count comes back as the string "4".
		assertEquals(4, Integer.parseInt(a.getnChnNum()));
		assertEquals(Constants.P2PType_MN, a.getP2PType());
		assertEquals("", a.getPhotoPath());
		DeviceInfo b = list.get(1);
		assertFalse(b.getIsOwn());
		// An entry without channelNum gets 1, and a body that is not an array, such as nologin,
		// gives an empty list.
		assertEquals(1, Integer.parseInt(b.getnChnNum()));
		assertEquals(0, JSONHelper.parseMNDevicelist("nologin").size());
	}

	@Test
	public void parseDevicelistNeedsStateZero() {
		String body = "{\"state\":0,\"devicelist\":[{\"devicesn\":\"S1\",\"devicename\":\"Hall\",\"password\":\"p\",\"online\":1,\"channelnum\":8}]}";
		DeviceInfo d = JSONHelper.parseDevicelist(body).get(0);
		assertEquals("S1", d.getUuid());
		assertEquals("8", d.getnChnNum());
		assertEquals(Constants.P2PType_VVNAT, d.getP2PType());
		// A state of -1 discards the whole list even though it holds a device.
		assertEquals(0, JSONHelper.parseDevicelist("{\"state\":-1,\"devicelist\":[{\"devicesn\":\"S1\"}]}").size());
	}
}
