package shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import P2P.SDK;

/**
 * Stand-in for libP2PTransfor behind P2P.SDK: the MN server login, P2P links to MN devices and
 * the devices themselves. It answers through the callbacks the Java side has (OnStatus,
 * OnCommand(27, ...), the callback registered by SetCallback, and ViESurfaceRenderer.DrawBitmap
 * in native decode mode), on the stand-in network thread.
 * - P2PConnect: status 0 through OnStatus(2, ...) for the channel ID; for a device in unreachable
 *   (or one the stand-in server lists as offline: a link failure), three tries, each failing with its
 *   status. Packets to such a device get no reply.
 * - P2PCreateChannel: live frames through onData, in the device's codec, until the channel or link
 *   is closed.
 * - PlaybackCtrl command 1: the file's frames through onData; 3 pauses, 4 resumes.
 * - SendJsonPck: actions 101 (read / save settings, one cam_conf entry per channel), 104 (a fresh cover
 *   put on the stand-in server, and its URL), 106 (record list), 109 and 112 (push) are answered from what was
 *   sent and what the device holds. A 101 save applies, for the channels it lists, the settings the
 *   app saved for the device on the MN cloud (/device/saveDesConfig), which the device reads from the
 *   stand-in server.
 * - SetVideoPath / SetFinishVideo: the link's frames go to the .h264 file, which becomes the .mp4.
 * - CurlSet / CurlSetOperation: downloads the URL and draws it frame by frame.
 */
@Implements(SDK.class)
public class ShadowSDK {

	/** Host in the cover picture URLs the devices hand out. */
	public static String coverHost = "127.0.0.1";
	/** Devices the network cannot reach, by UUID, with the status a link to them fails with. */
	public static final Map<String, Integer> unreachable = new ConcurrentHashMap<String, Integer>();
	/** onData's encoderType of H.265 frames, which the app decodes on the native side. */
	public static final int CODEC_H265 = 12;
	/** The codec each device streams, by UUID; H.264 when not listed. */
	public static final Map<String, Integer> codecs = new ConcurrentHashMap<String, Integer>();

	/** One P2P link, keyed by its context. */
	private static class Link {
		final long context;
		final String uuid;
		final long channelID;
		int channel = 0;
		int decoderModel = -1;
		StandInNetwork.Stream stream;
		FileOutputStream record;
		String recordPath;

		Link(long context, String uuid, long channelID) {
			this.context = context;
			this.uuid = uuid;
			this.channelID = channelID;
		}
	}

	@RealObject
	private SDK realSDK;

	private static SDK callback = null;
	private static Method onData = null;
	private static volatile boolean loggedIn = false;
	private static long lastContext = 0;
	private static int lastPlayId = 0;
	private static int decoderModel = 0;
	private static final Map<Long, Link> links = new ConcurrentHashMap<Long, Link>();
	private static final Map<Long, StandInNetwork.Stream> downloads = new ConcurrentHashMap<Long, StandInNetwork.Stream>();
	/** Per device: its cam_conf, its push switch. */
	private static final Map<String, JSONArray> camConf = new ConcurrentHashMap<String, JSONArray>();
	private static final Map<String, Integer> push = new ConcurrentHashMap<String, Integer>();

	/** The configuration (json with cam_conf) the MN cloud keeps for a device, or null. */
	private static JSONObject cloudConfig(String uuid) {
		Map<String, Object> device = server.StandInServer.device(uuid);
		String config = (device == null) ? "" : String.valueOf(device.get("config"));
		return config.isEmpty() ? null : JSONObject.parseObject(config);
	}

	@Implementation
	protected static int Init() {
		return 0;
	}

	@Implementation
	protected static void UnInit() {
		for (Long context : links.keySet()) {
			P2PClose(context);
		}
	}

	@Implementation
	protected void SetCallback(String strCallBack) throws NoSuchMethodException {
		onData = SDK.class.getMethod(strCallBack, int.class, int.class, int.class, int.class, int.class, int.class, int.class,
				byte[].class, int.class, long.class, long.class, int.class);
		callback = realSDK;
	}

	@Implementation
	protected static int Login(String strServer, int nPort, int nEncryptMode, String strUser, String strNick, String strPass) {
		loggedIn = true;
		return 0;
	}

	@Implementation
	protected static int Logout() {
		loggedIn = false;
		return 0;
	}

	@Implementation
	protected static int P2PConnect(String strUUID, long lChannelID) {
		if (!loggedIn) {
			return SDK.GW_ERRCODE_UNLOGIN;
		}
		final long context;
		synchronized (links) {
			context = ++lastContext;
		}
		links.put(context, new Link(context, strUUID, lChannelID));
		Map<String, Object> device = server.StandInServer.device(strUUID);
		Integer failure = (device == null || "1".equals(device.get("online"))) ? unreachable.get(strUUID) : Integer.valueOf(SDK.GW_ERRCODE_P2P_LINK_FAILD);
		for (int i = 1; failure != null && i <= 3; i++) {
			StandInNetwork.NETWORK.schedule(() -> {
				if (callback != null && links.containsKey(context)) {
					callback.OnStatus(2, context, failure, strUUID, context, lChannelID);
				}
			}, i * StandInNetwork.REPLY_MS, TimeUnit.MILLISECONDS);
		}
		StandInNetwork.later(() -> {
			if (callback != null && links.containsKey(context) && failure == null) {
				callback.OnStatus(2, context, 0, strUUID, context, lChannelID);
			}
		});
		return 0;
	}

	@Implementation
	protected static int P2PCreateChannel(long lContext, int nSrcChannel, int nIndex, int nTimeout, int nSize, final int nSrcWidth, final int nSrcHeight) {
		final Link link = links.get(lContext);
		if (link == null) {
			return -1;
		}
		link.channel = nSrcChannel;
		play(link, new StandInNetwork.Stream(0) {
			void deliver(int n) {
				frame(link, n, nSrcWidth, nSrcHeight);
			}
		});
		return nSrcChannel;
	}

	@Implementation
	protected static int P2PCloseChannel(long lHandle, int nIndex) {
		Link link = links.get(lHandle);
		if (link == null) {
			return -1;
		}
		play(link, null);
		return 0;
	}

	@Implementation
	protected static int P2PClose(long lHandle) {
		Link link = links.remove(lHandle);
		if (link == null) {
			return -1;
		}
		play(link, null);
		return 0;
	}

	/**
	 * strName is "" at every call; the start and stop times are the file's, the last argument the
	 * command: 1 start, 3 pause, 4 resume. Returns the play ID, or -1.
	 */
	@Implementation
	protected static int PlaybackCtrl(long lContext, int nIndex, String strName, String strStartTime, String strStopTime, int nChannel, int nCommand) {
		final Link link = links.get(lContext);
		if (link == null) {
			return -1;
		}
		switch (nCommand) {
		case 1:
			link.channel = nChannel;
			play(link, new StandInNetwork.Stream(StandInNetwork.FRAMES_PER_FILE) {
				void deliver(int n) {
					frame(link, n, StandInNetwork.WIDTH, StandInNetwork.HEIGHT);
				}
			});
			synchronized (links) {
				return ++lastPlayId;
			}
		case 3:
		case 4:
			if (link.stream != null) {
				link.stream.paused = (nCommand == 3);
			}
			return 0;
		default:
			return -1;
		}
	}

	@Implementation
	protected static int SetDecoderModel(int nType) {
		decoderModel = nType;
		return 0;
	}

	@Implementation
	protected static int SetDecoderModel(int nType, long lContext) {
		Link link = links.get(lContext);
		if (link == null) {
			return -1;
		}
		link.decoderModel = nType;
		return 0;
	}

	@Implementation
	protected static int DataSourceDeviceType(int nType) {
		return 0;
	}

	@Implementation
	protected static int SetVideoPath(String strFileName, String aacFileName, long lContext) {
		Link link = links.get(lContext);
		if (link == null) {
			return -1;
		}
		try {
			link.record = new FileOutputStream(strFileName);
			link.recordPath = strFileName;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static int SetFinishVideo(String filename, long nContext) {
		Link link = links.get(nContext);
		if (link == null || link.record == null) {
			return -1;
		}
		synchronized (link) {
			try {
				link.record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			link.record = null;
		}
		return new File(link.recordPath).renameTo(new File(filename)) ? 0 : -1;
	}

	@Implementation
	protected static int SendJsonPck(int nFlag, String strJson) {
		if (!loggedIn) {
			return SDK.GW_ERRCODE_SEND_JSON_PKT_FAID;
		}
		String[] parts = strJson.split("\\|", 2);
		final String uuid = parts[0];
		final JSONObject request = JSONObject.parseObject(parts[1]);
		Map<String, Object> device = server.StandInServer.device(uuid);
		if (unreachable.containsKey(uuid) || (device != null && !"1".equals(device.get("online")))) {
			return 0;
		}
		StandInNetwork.later(() -> {
			JSONObject reply = reply(uuid, request);
			if (callback != null && reply != null) {
				String devOnlyId = uuid + "|" + reply.toString();
				callback.OnCommand(27, 0, 0, 0, 0, 0, devOnlyId.length(), 0, devOnlyId, "", "");
			}
		});
		return 0;
	}

	/**
	 * The 28 bytes of a decoded UUID. The stand-in knows no UUID encoding: the header bytes,
	 * factory type at [3] included, stay 0 (not ZN) and the UUID's characters follow.
	 */
	@Implementation
	protected static int DecodeUuid(String strSrcUuid, byte[] outUuid) {
		byte[] text = strSrcUuid.getBytes();
		for (int i = 4; i < outUuid.length; i++) {
			outUuid[i] = (i - 4 < text.length) ? text[i - 4] : 0;
		}
		return 0;
	}

	@Implementation
	protected static long CurlSet() {
		synchronized (links) {
			return ++lastContext;
		}
	}

	/**
	 * Downloads strServer and draws it through ViESurfaceRenderer, one frame per frame-sized
	 * piece, until it ends or CurldownloadFinish stops it.
	 */
	@Implementation
	protected static int CurlSetOperation(final String strServer, int method, int code, int nSrcVersion, final long lContext) {
		if (strServer == null || strServer.trim().length() == 0) {
			return -1;
		}
		StandInNetwork.later(() -> {
			final byte[] data = download(strServer);
			final int size = StandInNetwork.WIDTH * StandInNetwork.HEIGHT / 8;
			StandInNetwork.Stream stream = new StandInNetwork.Stream((data.length + size - 1) / size) {
				void deliver(int n) {
					int offset = (n - 1) * size;
					byte[] piece = new byte[Math.min(size, data.length - offset)];
					System.arraycopy(data, offset, piece, 0, piece.length);
					ShadowViESurfaceRenderer.draw(piece, StandInNetwork.WIDTH, StandInNetwork.HEIGHT, lContext);
				}
			};
			if (downloads.putIfAbsent(lContext, stream) == null) {
				stream.start();
			}
		});
		return 0;
	}

	@Implementation
	protected static int CurldownloadFinish(long lHandle) {
		StandInNetwork.Stream stream = downloads.remove(lHandle);
		if (stream != null) {
			stream.stopped = true;
		}
		return 0;
	}

	private static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/** Replaces the link's stream; null just stops it. */
	private static void play(Link link, StandInNetwork.Stream stream) {
		if (link.stream != null) {
			link.stream.stopped = true;
		}
		link.stream = stream;
		if (stream != null) {
			stream.start();
		}
	}

	/**
	 * Frame n of a link: to onData, to the recording file if one is open, and decoded to
	 * ViESurfaceRenderer when the link decodes natively. Every tenth frame from the first is an
	 * I-frame.
	 */
	private static void frame(Link link, int n, int width, int height) {
		byte[] data = StandInNetwork.frame(link.uuid + " ch" + link.channel + " #" + n, width, height);
		int isIFrame = (n % 10 == 1) ? 1 : 0;
		if (callback != null) {
			try {
				onData.invoke(callback, width, height, 0, link.channel, 0, 0, isIFrame, data, data.length, link.context, link.channelID,
						codecs.getOrDefault(link.uuid, StandInNetwork.CODEC_H264));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		synchronized (link) {
			if (link.record != null) {
				try {
					link.record.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if ((link.decoderModel == -1 ? decoderModel : link.decoderModel) == 1) {
			ShadowViESurfaceRenderer.draw(data, width, height, link.channelID);
		}
	}

	private static JSONObject reply(String uuid, JSONObject request) {
		int action = request.getIntValue("action");
		JSONObject reply = new JSONObject();
		reply.put("type", 2);
		reply.put("action", action);
		reply.put("sid", uuid);
		reply.put("result", 0);
		switch (action) {
		case 101:
			reply.put("method", request.getIntValue("method"));
			JSONArray conf = deviceCamConf(uuid);
			if (request.getIntValue("method") == 1) {
				reply.put("cam_conf", conf);
			} else {
				JSONObject cloud = cloudConfig(uuid);
				JSONArray saved = (cloud == null) ? new JSONArray() : cloud.getJSONArray("cam_conf");
				for (String channel : request.getString("channel").split(",")) {
					for (int i = 0; i < saved.size(); i++) {
						int nChannel = saved.getJSONObject(i).getIntValue("channel");
						if (channel.trim().equals("" + nChannel) && nChannel < conf.size()) {
							conf.set(nChannel, saved.getJSONObject(i));
						}
					}
				}
			}
			return reply;
		case 104:
			// The device puts a fresh cover of the channel on the cloud and answers its URL.
			server.StandInServer.putCover(uuid, request.getIntValue("channel"), true);
			reply.put("channel", request.getIntValue("channel"));
			reply.put("file_url", "http://" + coverHost + "/pictures/" + uuid + "_" + request.getIntValue("channel") + ".jpg");
			return reply;
		case 106:
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONArray files = new JSONArray();
			try {
				for (long[] file : StandInNetwork.recordings(format.parse(request.getString("start_time")).getTime(),
						format.parse(request.getString("stop_time")).getTime())) {
					JSONObject entry = new JSONObject();
					entry.put("start_time", format.format(file[0]));
					entry.put("stop_time", format.format(file[1]));
					entry.put("channel", request.getIntValue("channel"));
					files.add(entry);
				}
			} catch (ParseException | NullPointerException e) {
				reply.put("result", 6);
				return reply;
			}
			reply.put("file_list", files);
			return reply;
		case 109:
			return reply;
		case 112:
			push.put(uuid, request.getIntValue("on_off"));
			reply.put("on_off", push.get(uuid));
			return reply;
		default:
			return null;
		}
	}

	/** A device's cam_conf, one entry per channel the stand-in server holds for it, made with defaults when first asked. */
	private static JSONArray deviceCamConf(String uuid) {
		return camConf.computeIfAbsent(uuid, k -> {
			JSONArray conf = new JSONArray();
			for (int i = 0; i < (Integer) server.StandInServer.device(uuid).get("channels"); i++) {
				JSONObject entry = new JSONObject();
				entry.put("channel", i);
				entry.put("width", 352);
				entry.put("fps", 15);
				entry.put("bps", 96);
				entry.put("alert_type", 0);
				conf.add(entry);
			}
			return conf;
		});
	}
}
