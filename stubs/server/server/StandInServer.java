/*
 * Stand-in for the app's servers, which nothing here can reach: the VSS platform
 * (http://www.p2p-portal.example/services/p2p_openapi_v1/...), the MN cloud (http://<region>.cloud-relay.example
 * and http://<region>.cms.cloud-relay.example:9601) and AWS (DynamoDB Query/Scan/UpdateItem/DeleteItem at
 * dynamodb.us-east-1.amazonaws.com, S3 GetObject at s3.amazonaws.com). One in-memory JDK HttpServer on
 * 127.0.0.1:80 and :9601, reached through the host names in stubs/hosts (-Djdk.net.hosts.file). It serves only what
 * the app calls and answers from what it was sent. What only devices make in reality (devices and their
 * verification codes, MN alarm messages, DynamoDB alarm records, pictures) comes from the public methods below.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class StandInServer {

	public static final String ALARM_TABLE = "vss_alarm";
	public static final String PICTURE_BUCKET = "vss-alarm-pictures";
	private static final String VSS = "/services/p2p_openapi_v1/";

	/** Each Robolectric sandbox loads its own copy of this class; all copies use the one on the system class path. */
	private static final Class<?> HOME = home();

	private static HttpServer[] servers;
	private static Map<String, Map<String, Object>> vssUsers = new HashMap<>();		// loginname -> password, token, devices
	private static Map<String, String> vssTokens = new HashMap<>();					// token -> loginname
	private static Map<String, Set<String>> pushDevices = new HashMap<>();			// pushtoken -> registered serials
	private static Map<String, Object> pushConfigs = new HashMap<>();				// pushtoken -> config
	private static Map<String, Map<String, Object>> mnUsers = new HashMap<>();		// "VSS_"+name -> sid, password, session
	private static Map<String, Map<String, Object>> jpush = new HashMap<>();		// registrationId -> system, alias
	private static Map<String, Map<String, Object>> devices = new LinkedHashMap<>();	// serial -> vn, name, owner, ...
	private static List<Map<String, Object>> messages = new ArrayList<>();			// MN alarm messages
	private static Map<String, List<Map<String, Object>>> tables = new HashMap<>();	// DynamoDB items by table
	private static Map<String, byte[]> files = new HashMap<>();						// path -> bytes (pictures, records, S3)
	private static boolean mnListHeld, mnListWaits;									// a test's hold on /query_dev_info

	/** Binds 127.0.0.1:80 and 127.0.0.1:9601 once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (HOME != null) { up("start"); return; }
		if (servers != null) return;
		final HttpServer[] s = { server(80), server(9601) };
		// the dispatcher threads take the daemon flag of the thread that starts them
		Thread t = new Thread(() -> { s[0].start(); s[1].start(); });
		t.setDaemon(true);
		t.start();
		t.join();
		servers = s;
	}

	/** Forgets every account, device, message, record and file. */
	public static synchronized void reset() {
		if (HOME != null) { up("reset"); return; }
		for (Map<?, ?> m : Arrays.asList(vssUsers, vssTokens, pushDevices, pushConfigs, mnUsers, jpush, devices, tables, files)) m.clear();
		messages.clear();
	}

	/**
	 * A device that can be added with /android/deviceIntoUsers (sn + vn); again for the same sn changes it. Its
	 * channels' covers are on the cloud once it has been online.
	 */
	public static synchronized void addDevice(String sn, String vn, String name, int channels, boolean online) {
		if (HOME != null) { up("addDevice", sn, vn, name, channels, online); return; }
		Map<String, Object> d = devices.computeIfAbsent(sn, k -> map("owner", "", "users", new LinkedHashSet<String>(),
				"ver", "V1.0.0", "upver", "notupver", "push", "1", "config", ""));
		d.putAll(map("vn", vn, "name", name, "channels", channels, "online", online ? "1" : "0"));
		for (int c = 0; online && c < channels; c++) putCover(sn, c, true);
	}

	/** Puts the device's picture of a channel (0-based) on the MN cloud as its cover, as the device does, or takes it off. */
	public static synchronized void putCover(String sn, int channel, boolean put) {
		if (HOME != null) { up("putCover", sn, channel, put); return; }
		if (put) files.put("/pictures/" + sn + "_" + channel + ".jpg", jpeg(0x3070B0 + 0x402000 * channel));
		else files.remove("/pictures/" + sn + "_" + channel + ".jpg");
	}

	/** The cover of a device's channel on the MN cloud, or null. */
	public static synchronized byte[] cover(String sn, int channel) {
		if (HOME != null) return (byte[]) up("cover", sn, channel);
		return files.get("/pictures/" + sn + "_" + channel + ".jpg");
	}

	/** Binds a device to the MN user of loginname as its owner, as /android/deviceIntoUsers does. */
	public static synchronized void bindDevice(String sn, String loginname) {
		if (HOME != null) { up("bindDevice", sn, loginname); return; }
		devices.get(sn).put("owner", "VSS_" + loginname);
	}

	/** Binds a device to the VSS platform account of loginname, which then lists it under the device's name. */
	public static synchronized void bindVSSDevice(String sn, String loginname) {
		if (HOME != null) { up("bindVSSDevice", sn, loginname); return; }
		((Map<String, Object>) vssUsers.get(loginname).get("devices")).put(sn, map("devicename", devices.get(sn).get("name"), "password", "", "type", 0));
	}

	/** Lets the MN user of loginname see a device that another user owns (isOwn "false"). */
	public static synchronized void shareDevice(String sn, String loginname) {
		if (HOME != null) { up("shareDevice", sn, loginname); return; }
		((Set<String>) devices.get(sn).get("users")).add("VSS_" + loginname);
	}

	/** Firmware version and the version /device/update upgrades to ("notupver" = none). */
	public static synchronized void setVersion(String sn, String ver, String upver) {
		if (HOME != null) { up("setVersion", sn, ver, upver); return; }
		devices.get(sn).putAll(map("ver", ver, "upver", upver));
	}

	/** While held, the MN device-list replies (/query_dev_info) wait; a release sends them. */
	public static synchronized void holdMNDeviceList(boolean hold) {
		if (HOME != null) { up("holdMNDeviceList", hold); return; }
		mnListHeld = hold;
		mnListWaits = false;
		StandInServer.class.notifyAll();
	}

	/** True once an MN device-list request waits on the hold. */
	public static synchronized boolean mnDeviceListWaits() {
		if (HOME != null) return (Boolean) up("mnDeviceListWaits");
		return mnListWaits;
	}

	/** The live state of a device (name, owner, push, config saved by /device/saveDesConfig, ...), or null. */
	public static synchronized Map<String, Object> device(String sn) {
		if (HOME != null) return (Map<String, Object>) up("device", sn);
		return devices.get(sn);
	}

	/** What the MN cloud keeps for a user ("VSS_" + loginname: sid, session, registrationId of the last logon), or null. */
	public static synchronized Map<String, Object> mnUser(String username) {
		if (HOME != null) return (Map<String, Object>) up("mnUser", username);
		return mnUsers.get(username);
	}

	/** What /jpush/register and /jpush/setAlias were sent for a JPush registration id (alias, system), or null. */
	public static synchronized Map<String, Object> jpush(String registrationId) {
		if (HOME != null) return (Map<String, Object>) up("jpush", registrationId);
		return jpush.get(registrationId);
	}

	/**
	 * An MN alarm message from a device (evt_type 1, 2, 4, 8, 16; time "yyyy-MM-dd HH:mm:ss"), unread. The picture
	 * and recording are served at the URLs it hands out; null leaves them out. Returns its id (kid).
	 */
	public static synchronized String addMNMessage(String sn, int channel, int evtType, String evtTime, byte[] picture, byte[] video) {
		if (HOME != null) return (String) up("addMNMessage", sn, channel, evtType, evtTime, picture, video);
		String kid = UUID.randomUUID().toString();
		String pic = picture == null ? "" : "/pictures/" + kid + ".jpg";
		String rec = video == null ? "" : "records/" + kid + ".mp4";
		if (picture != null) files.put(pic, picture);
		if (video != null) files.put("/" + rec, video);
		messages.add(map("kid", kid, "uuid", sn, "evt_state", 1, "logtime", evtTime, "evt_time", evtTime, "evt_type", evtType,
				"alarmlevel", 1, "evt_channel", channel, "evt_video", rec, "evt_vsize", video == null ? 0 : video.length,
				"evt_picture", pic, "thumb_url", pic));
		return kid;
	}

	/** A record of the DynamoDB alarm table; status, alarmtype, alarmlevel, medianum and channel are numbers. */
	public static synchronized void addAlarmItem(Map<String, String> item) {
		if (HOME != null) { up("addAlarmItem", item); return; }
		Map<String, Object> it = new LinkedHashMap<>();
		List<String> numbers = Arrays.asList("status", "alarmtype", "alarmlevel", "medianum", "channel");
		item.forEach((k, v) -> it.put(k, map(numbers.contains(k) ? "N" : "S", v)));
		tables.computeIfAbsent(ALARM_TABLE, k -> new ArrayList<>()).add(it);
	}

	/** An object of the S3 picture bucket. */
	public static synchronized void putPicture(String key, byte[] bytes) {
		if (HOME != null) { up("putPicture", key, bytes); return; }
		files.put("/" + PICTURE_BUCKET + "/" + key, bytes);
	}

	/** A small JPEG of one colour. */
	public static byte[] jpeg(int rgb) {
		try {
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static HttpServer server(int port) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		s.createContext("/", StandInServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		return s;
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
		if (host.split(":")[0].endsWith(".s3.amazonaws.com")) path = "/" + host.substring(0, host.indexOf(".s3.")) + path;
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		if (!body.startsWith("{")) p.putAll(form(body));
		Object reply;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		synchronized (StandInServer.class) {
			while (mnListHeld && path.equals("/query_dev_info")) {
				mnListWaits = true;
				try { StandInServer.class.wait(); } catch (InterruptedException e) { throw new java.io.InterruptedIOException(); }
			}
			if (target != null) {
				type = "application/x-amz-json-1.0";
				reply = dynamo(target.substring(target.indexOf('.') + 1), JSON.parseObject(body));
				if (reply == null) { status = 400; reply = map("__type", "com.amazon.coral.service#UnknownOperationException", "message", target); }
			} else if (path.startsWith(VSS)) {
				reply = vss(path.substring(VSS.length()), body.startsWith("{") ? JSON.parseObject(body) : new JSONObject());
			} else {
				reply = mn(path, p, host);
			}
			if (reply == null && files.containsKey(path)) {
				reply = files.get(path);
				type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
				ex.getResponseHeaders().set("ETag", "\"" + md5((byte[]) reply) + "\"");
			}
		}
		if (reply == null) {
			status = 404;
			type = "application/xml";
			reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
					+ path + "</Key><RequestId>0</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		if (target != null) {
			CRC32 crc = new CRC32();
			crc.update(out);
			ex.getResponseHeaders().set("x-amz-crc32", String.valueOf(crc.getValue()));
			ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * VSS platform: JSON body in, {"state":..} out. Login: -3 a blank name or password, -2 unknown name, -1 wrong
	 * password. Sign-up: -1 name taken, -2 no captcha or an e-mail that another account already has.
	 */
	private static Object vss(String op, JSONObject q) {
		String name = vssTokens.get(q.getString("token"));
		Map<String, Object> u = name == null ? null : vssUsers.get(name);
		Map<String, Object> mine = u == null ? null : (Map<String, Object>) u.get("devices");
		String sn = q.getString("devicesn");
		if (op.startsWith("device/getDeviceListByToken/")) {
			String[] a = op.substring(op.lastIndexOf('/') + 1).split("&", 2);
			u = vssUsers.get(vssTokens.get(a[0]));
			if (u == null) return map("state", -1);
			Set<String> pushed = pushDevices.getOrDefault(a.length > 1 ? a[1] : "", Collections.emptySet());
			List<Object> list = new ArrayList<>();
			((Map<String, Map<String, Object>>) u.get("devices")).forEach((k, v) -> {
				Map<String, Object> d = devices.getOrDefault(k, Collections.emptyMap());
				list.add(map("devicesn", k, "devicename", v.get("devicename"), "password", v.get("password"),
						"online", d.getOrDefault("online", "0"), "channelnum", String.valueOf(d.getOrDefault("channels", 1)),
						"push", pushed.contains(k) ? "1" : "0"));
			});
			return map("state", 0, "devicelist", list);
		}
		switch (op) {
		case "users/login":
			if (blank(q.getString("loginname")) || blank(q.getString("password"))) return map("state", -3);
			u = vssUsers.get(q.getString("loginname"));
			if (u == null) return map("state", -2);
			if (!u.get("password").equals(q.getString("password"))) return map("state", -1);
			return map("state", 0, "token", token(q.getString("loginname")));
		case "users/signup":
			if (vssUsers.containsKey(q.getString("loginname"))) return map("state", -1);
			if (blank(q.getString("captcha")) || vssUsers.values().stream().anyMatch(x -> q.getString("email") != null && q.getString("email").equals(x.get("email")))) return map("state", -2);
			vssUsers.put(q.getString("loginname"), map("password", q.getString("password"), "email", q.getString("email"),
					"phone", q.getString("phone"), "devices", new LinkedHashMap<String, Object>()));
			return map("state", 0, "token", token(q.getString("loginname")));
		case "users/uploadPassword":
			if (u == null) return map("state", -1);
			if (!u.get("password").equals(q.getString("oldpassword"))) return map("state", -2);
			u.put("password", q.getString("newpassword"));
			return map("state", 0);
		case "device/addDevice":
		case "device/updateDevice":
			if (mine == null || blank(sn) || mine.containsKey(sn) != op.equals("device/updateDevice")) return map("state", -1);
			mine.put(sn, map("devicename", q.getString("devicename"), "password", q.getString("password"), "type", q.get("type")));
			return map("state", 0);
		case "device/deleteDevice":
			return map("state", mine != null && mine.remove(sn) != null ? 0 : -1);
		case "device/getDeviceState":
			if (mine == null || !mine.containsKey(sn)) return map("state", -1);
			return map("state", 0, "devicesn", sn, "online", devices.getOrDefault(sn, Collections.emptyMap()).getOrDefault("online", "0"));
		case "mobiledevice.register":
		case "mobiledevice.registerEx":
		case "mobiledevice.unregisterEx":
			if (u == null) return map("state", -1);
			Set<String> reg = pushDevices.computeIfAbsent(q.getString("pushtoken"), k -> new LinkedHashSet<>());
			List<String> sns = sn != null ? Arrays.asList(sn) : q.getJSONArray("devicesnlist").toJavaList(String.class);
			if (op.endsWith("unregisterEx")) reg.removeAll(sns); else reg.addAll(sns);
			return map("state", 0);
		case "mobiledevice.pushconfigupload":
			if (u == null) return map("state", -1);
			pushConfigs.put(q.getString("pushtoken"), q.get("config"));
			return map("state", 0);
		case "mobiledevice.pushconfigdownload":
			if (u == null) return map("state", -1);
			return map("state", 0, "config", pushConfigs.getOrDefault(q.getString("pushtoken"), map("motion", 1, "videoloss", 1, "alarm", 1, "disk", 1)));
		}
		return null;
	}

	/** MN cloud: form or query parameters in, JSON out; null for a path it does not serve. */
	private static Object mn(String path, Map<String, String> p, String host) {
		Map<String, Object> u = null;
		for (Map<String, Object> x : mnUsers.values()) if (x.get("sid").equals(p.get("userId")) || x.get("sid").equals(p.get("sid"))) u = x;
		String me = u == null ? null : (String) u.get("username");
		Map<String, Object> d = devices.get(p.get("sid"));
		Map<String, Object> ok = map("msg", "success"), failure = map("msg", "failure");
		switch (path) {
		case "/logon_v1":
			u = mnUsers.get(p.get("username"));
			if (u == null) return map("msg", "failure", "desc", "user not exists");
			if (!md5(md5((String) u.get("password"))).equals(p.get("password"))) return map("msg", "failure", "desc", "password no match");
			u.put("session", UUID.randomUUID().toString());
			u.put("registrationId", p.get("registrationId"));
			return map("msg", "success", "desc", "", "time_token", UUID.randomUUID().toString(), "session_id", u.get("session"),
					"data", map("sid", u.get("sid"), "username", u.get("username")));
		case "/query_dev_info":
			if (u == null || blank(p.get("cid")) || !u.get("session").equals(p.get("cid"))) return map("msg", "failure", "data", "nologin");
			List<Object> list = new ArrayList<>();
			devices.forEach((k, v) -> {
				String pic = "/pictures/" + k + "_0.jpg";
				if (sees(me, v)) list.add(map("sid", k, "devicename", v.get("name"), "online", v.get("online"),
						"isOwn", String.valueOf(me.equals(v.get("owner"))), "channelNum", String.valueOf(v.get("channels")),
						"photoPath", v.get("channels").equals(1) && files.containsKey(pic) ? "http://" + host + pic : ""));
			});
			return map("msg", "success", "data", list);
		case "/logout":
			if (u == null) return failure;
			u.put("session", "");
			return ok;
		case "/android/register":
			if (blank(p.get("username")) || mnUsers.containsKey(p.get("username"))) return map("msg", "failure", "desc", "user exists");
			mnUsers.put(p.get("username"), map("username", p.get("username"), "sid", UUID.randomUUID().toString(), "password",
					p.get("password"), "mail", p.get("mail"), "mobile", p.get("mobile"), "session", ""));
			return ok;
		case "/android/updatePwd":
			if (u == null || !u.get("password").equals(p.get("password"))) return map("msg", "failure", "desc", "password no match");
			u.put("password", p.get("newPwd"));
			return ok;
		case "/mobile/setPsw":
			u = mnUsers.get(p.get("username"));
			for (int day = -1; u != null && day <= 1; day++) {
				String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + day * 86400000L));
				if (md5(md5(p.get("username") + date)).equalsIgnoreCase(p.get("keys"))) {
					u.put("password", p.get("newPwd"));
					return ok;
				}
			}
			return failure;
		case "/jpush/register":
		case "/jpush/setAlias":
			jpush.computeIfAbsent(p.get("registrationId"), k -> new HashMap<>()).putAll(p);
			return ok;
		case "/android/deviceIntoUsers":
			d = devices.get(p.get("sn"));
			if (u == null || d == null || !d.get("vn").equals(p.get("vn"))) return failure;
			if (!blank((String) d.get("owner")) && !d.get("owner").equals(me)) return map("msg", "existOtherUser");
			d.put("owner", me);
			return ok;
		case "/android/delDevice":
			if (u == null || d == null || !me.equals(d.get("owner"))) return failure;
			d.put("owner", "");
			((Set<?>) d.get("users")).clear();
			return ok;
		case "/android/appointUserDelDevice":
			return u != null && d != null && ((Set<?>) d.get("users")).remove(me) ? ok : failure;
		case "/android/updateDevName":
			if (d == null) return failure;
			d.put("name", p.get("devicesname"));
			return ok;
		case "/device/setDevicePush":
			if (d == null) return failure;
			d.put("push", p.get("ctrlAccess"));
			return ok;
		case "/device/getVersion":
			return d == null ? failure : map("msg", "success", "result", map("ver", d.get("ver"), "upver", d.get("upver")));
		case "/device/update":
			if (d == null) return failure;
			if (!"notupver".equals(d.get("upver"))) d.putAll(map("ver", d.get("upver"), "upver", "notupver"));
			return ok;
		case "/device/saveDesConfig":
			String[] c = String.valueOf(p.get("configJson")).split("\\|", 2);
			d = devices.get(c[0]);
			if (d == null || c.length < 2) return map("return", "false");
			d.put("config", c[1]);
			return map("return", "true");
		case "/mobile/getDeviceChannel":
			if (d == null) return failure;
			List<Object> chans = new ArrayList<>();
			for (int n = 0; n < (Integer) d.get("channels"); n++) chans.add(map("channel", n, "chanLogo", "http://" + host + "/pictures/" + p.get("sid") + "_" + n + ".jpg"));
			return map("msg", "success", "data", chans);
		case "/android/getMessage":
			if (u == null) return map("success", "false", "msg", "nologin");
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> m : messages) {
				if (match(m, me, null, p.get("sid")) && (blank(p.get("channel")) || Arrays.asList(p.get("channel").split(",")).contains(String.valueOf(m.get("evt_channel"))))
						&& (blank(p.get("startTime")) || p.get("startTime").compareTo((String) m.get("evt_time")) <= 0)
						&& (blank(p.get("endTime")) || p.get("endTime").compareTo((String) m.get("evt_time")) >= 0)) {
					Map<String, Object> m2 = new LinkedHashMap<>(m);
					m2.put("devicename", devices.get(m.get("uuid")).get("name"));
					for (String k : Arrays.asList("evt_picture", "thumb_url")) if (!blank((String) m.get(k))) m2.put(k, "http://" + host + m.get(k));
					found.add(m2);
				}
			}
			found.sort((a, b) -> ((String) b.get("evt_time")).compareTo((String) a.get("evt_time")));
			int size = Integer.parseInt(p.get("pageSize")), from = Math.min(found.size(), size * (Integer.parseInt(p.get("pageNo")) - 1));
			return map("success", "true", "msg", "success", "data", found.subList(from, Math.min(found.size(), from + size)));
		case "/mobile/readMessage":
			if (u == null) return failure;
			for (Map<String, Object> m : messages) if (match(m, me, p.get("mid"), p.get("sid"))) m.put("evt_state", 2);
			return ok;
		case "/mobile/removeMessage":
			int before = messages.size();
			if (u != null && !blank(p.get("mid"))) messages.removeIf(m -> match(m, me, p.get("mid"), p.get("sid")));
			return map("msg", messages.size() < before ? "0" : "-1");
		case "/android/getUrl":
			String oss = p.get("ossUrl");
			return files.containsKey("/" + oss) ? map("msg", "success", "url", "http://" + host + "/" + oss) : map("msg", "failure", "url", "");
		}
		return null;
	}

	private static boolean sees(String user, Map<String, Object> d) {
		return user != null && d != null && (user.equals(d.get("owner")) || ((Set<?>) d.get("users")).contains(user));
	}

	/** A message of a device the user sees, with its kid in the comma list mids and of device sid (blank = any). */
	private static boolean match(Map<String, Object> m, String user, String mids, String sid) {
		return sees(user, devices.get(m.get("uuid"))) && (blank(sid) || sid.equals(m.get("uuid")))
				&& (blank(mids) || Arrays.asList(mids.split(",")).contains(m.get("kid")));
	}

	/** DynamoDB JSON 1.0: Query, Scan, UpdateItem, DeleteItem; items are kept as sent. */
	private static Object dynamo(String op, JSONObject q) {
		List<Map<String, Object>> t = tables.computeIfAbsent(q.getString("TableName"), k -> new ArrayList<>());
		Map<String, Object> values = q.getJSONObject("ExpressionAttributeValues");
		Map<String, Object> key = q.getJSONObject("Key");
		switch (op) {
		case "Query":
		case "Scan":
			String cond = names(q.getString("KeyConditionExpression"), q);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> it : t) if (cond == null || meets(it, cond, values)) l.add(it);
			l.sort(Comparator.comparing(it -> v(it.get("alarmtime"))));
			if (Boolean.FALSE.equals(q.getBoolean("ScanIndexForward"))) Collections.reverse(l);
			int from = 0;
			for (int i = 0; q.containsKey("ExclusiveStartKey") && i < l.size(); i++) if (is(l.get(i), q.getJSONObject("ExclusiveStartKey"))) from = i + 1;
			int to = Math.min(l.size(), from + (q.containsKey("Limit") ? q.getIntValue("Limit") : l.size()));
			// a filter applies to the page that the limit read
			List<Map<String, Object>> page = new ArrayList<>(l.subList(from, to));
			if (q.containsKey("FilterExpression")) page.removeIf(it -> !meets(it, names(q.getString("FilterExpression"), q), values));
			Map<String, Object> r = map("Items", page, "Count", page.size(), "ScannedCount", to - from);
			if (to < l.size()) r.put("LastEvaluatedKey", map("devicesn", l.get(to - 1).get("devicesn"), "alarmtime", l.get(to - 1).get("alarmtime")));
			return r;
		case "UpdateItem":
			Map<String, Object> item = null;
			for (Map<String, Object> it : t) if (is(it, key)) item = it;
			if (item == null) t.add(item = new LinkedHashMap<>(key));
			for (String set : names(q.getString("UpdateExpression"), q).replaceFirst("(?i)^\\s*SET\\s+", "").split(",")) {
				String[] a = set.split("=");
				item.put(a[0].trim(), values.get(a[1].trim()));
			}
			return map();
		case "DeleteItem":
			t.removeIf(it -> is(it, key));
			return map();
		}
		return null;
	}

	private static String names(String expr, JSONObject q) {
		if (expr != null && q.containsKey("ExpressionAttributeNames")) for (Map.Entry<String, Object> e : q.getJSONObject("ExpressionAttributeNames").entrySet()) expr = expr.replace(e.getKey(), (String) e.getValue());
		return expr;
	}

	/** "a = :x", "b BETWEEN :y AND :z" and "c IN (:u, :v)" parts of a key condition or filter. */
	private static boolean meets(Map<String, Object> it, String cond, Map<String, Object> values) {
		Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(:\\w+)").matcher(cond);
		while (m.find()) if (!v(values.get(m.group(2))).equals(v(it.get(m.group(1))))) return false;
		m = Pattern.compile("(?i)(\\w+)\\s+IN\\s*\\(([^)]*)\\)").matcher(cond);
		while (m.find()) {
			String x = v(it.get(m.group(1)));
			if (Arrays.stream(m.group(2).split(",")).noneMatch(k -> v(values.get(k.trim())).equals(x))) return false;
		}
		m = Pattern.compile("(?i)(\\w+)\\s+BETWEEN\\s+(:\\w+)\\s+AND\\s+(:\\w+)").matcher(cond);
		while (m.find()) {
			String x = v(it.get(m.group(1)));
			if (x.compareTo(v(values.get(m.group(2)))) < 0 || x.compareTo(v(values.get(m.group(3)))) > 0) return false;
		}
		return true;
	}

	private static boolean is(Map<String, Object> it, Map<String, Object> key) {
		for (Map.Entry<String, Object> e : key.entrySet()) if (!v(e.getValue()).equals(v(it.get(e.getKey())))) return false;
		return true;
	}

	/** The text of an attribute value {"S":..} or {"N":..}. */
	private static String v(Object attr) {
		Map<?, ?> a = (Map<?, ?>) attr;
		return a == null ? "" : String.valueOf(a.containsKey("S") ? a.get("S") : a.get("N"));
	}

	private static String token(String name) {
		String t = UUID.randomUUID().toString().replace("-", "");
		vssTokens.put(t, name);
		return t;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Lower-case hex MD5. */
	private static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Class<?> home() {
		try {
			Class<?> c = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			return c == StandInServer.class ? null : c;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static Object up(String name, Object... args) {
		try {
			for (Method m : HOME.getMethods()) if (m.getName().equals(name)) return m.invoke(null, args);
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
