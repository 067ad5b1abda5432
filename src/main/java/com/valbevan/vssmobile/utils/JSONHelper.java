/*
 * The generate methods build a JSONObject and return its text. They use putOpt for strings and put
 * for ints and nested objects, so numeric fields always appear. On a JSONException the object
 * built so far is returned, or "" in the two methods built on generateRegisterDevice. The parsers
 * map the platform list and the MN list onto DeviceInfo, reading every field through
 * SystemUtils.getJSONItem, so a missing key becomes "".
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.PushConfig;
import com.valbevan.vssmobile.entity.RegisterDevice;
import com.valbevan.vssmobile.entity.RegisterUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON request bodies for the VSS platform and the parsers of its device lists. Keys are the
 * names the platform uses; a null value leaves its key out.
 */
public class JSONHelper {

	public static String generateLogin(String loginname, String password) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("loginname", loginname);
			json.putOpt("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String generateRegister(RegisterUser user) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("loginname", user.getLoginname());
			json.putOpt("password", user.getPassword());
			json.putOpt("email", user.getEmail());
			json.putOpt("phone", user.getPhone());
			json.putOpt("captcha", user.getCaptcha());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String generateModifyUserPassword(String token, String oldpassword, String newpassword) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("token", token);
			json.putOpt("oldpassword", oldpassword);
			json.putOpt("newpassword", newpassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String generateAddDevice(String token, String devicesn, String devicename, String password, int type) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("token", token);
			json.putOpt("devicesn", devicesn);
			json.putOpt("devicename", devicename);
			json.putOpt("password", password);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * An update sends the same keys as an add: the device's uuid goes as devicesn, its devname as
	 * devicename and its passwd as password.
	 */
	public static String generateUpdateDevice(String token, DeviceInfo deviceInfo, int type) {
		return generateAddDevice(token, deviceInfo.getUuid(), deviceInfo.getDevname(), deviceInfo.getPasswd(), type);
	}

	public static String generateDeleteDevice(String token, String devicesn) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("token", token);
			json.putOpt("devicesn", devicesn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Shared base of the push registration bodies: token, pushtoken and pushtype, which is always
	 * present. The callers add devicesn or devicesnlist to it.
	 */
	private static JSONObject generateRegisterDevice(RegisterDevice device) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("token", device.getToken());
		json.putOpt("pushtoken", device.getPushtoken());
		json.put("pushtype", device.getPushtype());
		return json;
	}

	public static String generateDevice(RegisterDevice device, String devicesn) {
		try {
			// putOpt returns the same object, which lets the call chain. A null devicesn gives a
			// body without that key.
			return generateRegisterDevice(device).putOpt("devicesn", devicesn).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String generateDeviceList(RegisterDevice device, List<String> devicesnlist) {
		try {
			// Each serial becomes a string element, for example ["A1","B2"] gives
			// "devicesnlist":["A1","B2"].
			return generateRegisterDevice(device).put("devicesnlist", new JSONArray(devicesnlist)).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String generatePushConfig(String pushtoken, String token, PushConfig config) {
		JSONObject json = new JSONObject();
		try {
			JSONObject conf = new JSONObject();
			// The four flags are nested under "config", giving
			// {"pushtoken":…,"token":…,"config":{"motion":…,"videoloss":…,"alarm":…,"disk":…}}.
			conf.put("motion", config.getMotion());
			conf.put("videoloss", config.getVideoloss());
			conf.put("alarm", config.getAlarm());
			conf.put("disk", config.getDisk());
			json.putOpt("pushtoken", pushtoken);
			json.putOpt("token", token);
			json.put("config", conf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Same keys as the push configuration body, without the config object.
	 */
	public static String generatDownLoadConfig(String pushtoken, String token) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("pushtoken", pushtoken);
			json.putOpt("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Reads {"state":0,"devicelist":[{"devicesn","devicename","password","online","channelnum"}]}
	 * into VVNAT devices. Another state or a text that does not parse gives what was read so far.
	 */
	public static List<DeviceInfo> parseDevicelist(String result) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
			JSONObject json = new JSONObject(result);
			// A missing or non-numeric state reads as -1 and gives an empty list. A state of "0"
			// sent as a string also counts as 0.
			if (json.optInt("state", -1) != 0) {
				return list;
			}
			// getJSONArray throws when devicelist is missing, which ends in an empty list. If the
			// third element is not an object, the first two devices are returned.
			JSONArray array = json.getJSONArray("devicelist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				DeviceInfo info = new DeviceInfo();
				info.setUuid(SystemUtils.getJSONItem("devicesn", obj));
				info.setDevname(SystemUtils.getJSONItem("devicename", obj));
				info.setPasswd(SystemUtils.getJSONItem("password", obj));
				// Values are stored as text, so a numeric online of 1 becomes "1".
				info.setOnline(SystemUtils.getJSONItem("online", obj));
				info.setnChnNum(SystemUtils.getJSONItem("channelnum", obj));
				info.setP2PType(Constants.P2PType_VVNAT);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the MN device array [{"sid","devicename","online":"1"|"0","isOwn":"true"|"false",
	 * "channelNum"}] into MN devices. A missing or bad channelNum counts as 1 channel.
	 */
	public static List<DeviceInfo> parseMNDevicelist(String data) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
			// The MN payload is the bare array, with no state field to check.
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				DeviceInfo info = new DeviceInfo();
				info.setUuid(SystemUtils.getJSONItem("sid", obj));
				info.setDevname(SystemUtils.getJSONItem("devicename", obj));
				// Every MN device is marked as P2P.
				info.setIsP2P("1");
				// "true" or "false" in any case and padded with spaces is accepted. Anything else,
				// such as "yes" or a missing key, gives false.
				info.setIsOwn(SystemUtils.ConvertToBoolean(SystemUtils.getJSONItem("isOwn", obj), false));
				info.setOnline(SystemUtils.getJSONItem("online", obj));
				// "4" gives "4" and " 2 " gives "2" after trimming, while "" or "x" gives "1".
				info.setnChnNum("" + SystemUtils.ConvertStringToInt(SystemUtils.getJSONItem("channelNum", obj), 1));
				// photoPath is read too, and is "" when absent.
				info.setPhotoPath(SystemUtils.getJSONItem("photoPath", obj));
				info.setP2PType(Constants.P2PType_MN);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
