/*
 * Keeps two static maps, shared by every Zlvss instance and never cleared in this class: `added`
 * holds a channel count per device key (the UUID, or the IP address when the UUID is empty), and
 * `devices` holds a Device per ID taken from a rising counter. A device needs createDevice and
 * then login, which sets `main`; the sub link, video, settings and playback calls all check `main`
 * first. Each device has at most one playback or download stream at a time, and play() stops the
 * old one before starting the new. Every reply reads the listener fields of Zlvss.getInstance()
 * when it is sent, so a listener registered after a call still receives that call's later frames.
 */
package shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DevicePushConfig;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.libzlvss.DevConfigListener;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;

/**
 * Stand-in for libzlvss behind libzlvss.Zlvss: the non-MN devices and their links. Devices are
 * those the app added (devmanager_addDevice_deviceInfo / devmanager_createDevice_deviceInfo), by
 * UUID (by IP address when it has none); login and links succeed with positive results, but a
 * login to a device that the stand-in platform holds as offline times out. It answers
 * through the listeners Zlvss holds:
 * - a video link sends live frames through devManager_didReceivedVideoData until it is closed;
 *   channel 0 is the zero channel (all channels in one picture), for devices with zeroAbility;
 * - the ability search answers version, build date and each ability; the config search answers
 *   the settings the device keeps, as the deviceSetting_set* calls last stored them (all off at
 *   first, mobile push on);
 * - record searches answer devManager_didReceivedVideoFileResult, before they return, with the
 *   device's recordings in the window (one file per clock hour, up to now);
 * - playback_requestVideoFile_devID plays the file as FRAMES_PER_FILE frames through
 *   devManager_didReceivedVideoFileData with their percent (the last exactly 1.0), and through
 *   devManager_didReceivedRecordData while recording;
 * - playback_requestDownloadVideoFile_devID delivers the file through
 *   devManager_didReceivedVideoDownData, up to percent 1.0.
 * getP2PServerIPAddr answers the system property "zlvss.p2pserver" (default "127.0.0.1").
 */
@Implements(Zlvss.class)
public class ShadowZlvss {

	/** Channels of a device added without a channel count. */
	public static int channels = 1;
	/** Whether the devices have a sub stream (devConfig_didReceivedSubAbility). */
	public static boolean subAbility = false;
	/** Whether the devices have a zero channel (devConfig_didReceivedZeroAbility). */
	public static boolean zeroAbility = true;

	private static class Device {
		final int devID;
		final String uuid;
		boolean main = false;
		boolean sub = false;
		final Map<Integer, StandInNetwork.Stream> video = new ConcurrentHashMap<Integer, StandInNetwork.Stream>();
		DeviceAudioConfig audio;
		boolean mobilePush = true;
		DeviceCloudStorageConfig cloudStorage;
		/** Motion, lost, occlusion and local event push. */
		final DevicePushConfig[] push = new DevicePushConfig[4];
		volatile boolean record = false;
		volatile int speed = 0;
		StandInNetwork.Stream stream;

		Device(int devID, String uuid, int channels) {
			this.devID = devID;
			this.uuid = uuid;
			audio = new DeviceAudioConfig(new byte[channels], new byte[channels]);
			cloudStorage = new DeviceCloudStorageConfig(new byte[channels], new byte[channels], new byte[channels], new byte[channels]);
			for (int i = 0; i < push.length; i++) {
				push[i] = new DevicePushConfig(new byte[channels]);
			}
		}
	}

	private static int lastDevID = 0;
	/** Channel count of each device the app added, by UUID. */
	private static final Map<String, Integer> added = new ConcurrentHashMap<String, Integer>();
	private static final Map<Integer, Device> devices = new ConcurrentHashMap<Integer, Device>();

	private static DevManagerListener manager() {
		return ReflectionHelpers.getField(Zlvss.getInstance(), "m_devManagerListener");
	}

	private static DevConfigListener config() {
		return ReflectionHelpers.getField(Zlvss.getInstance(), "m_devConfigListener");
	}

	private static String key(DeviceInfo deviceInfo) {
		return deviceInfo.getUuid().isEmpty() ? deviceInfo.getIpaddr() : deviceInfo.getUuid();
	}

	@Implementation
	protected String getP2PServerIPAddr() {
		return System.getProperty("zlvss.p2pserver", "127.0.0.1");
	}

	@Implementation
	protected int return_p2pserver_status() {
		return 1;
	}

	@Implementation
	protected int p2pserver_reconnect() {
		return 1;
	}

	@Implementation
	protected int devmanager_addDevice_deviceInfo(DeviceInfo deviceInfo, int nFlag) {
		int count = channels;
		try {
			count = Math.max(Integer.parseInt(deviceInfo.getnChnNum()), 1);
		} catch (NumberFormatException e) {
		}
		added.putIfAbsent(key(deviceInfo), count);
		return added.get(key(deviceInfo));
	}

	@Implementation
	protected int devmanager_get_devID_fromDeviceInfo(DeviceInfo deviceInfo) {
		for (Device device : devices.values()) {
			if (device.uuid.equals(key(deviceInfo))) {
				return device.devID;
			}
		}
		return 0;
	}

	@Implementation
	protected synchronized int devmanager_createDevice_deviceInfo(DeviceInfo deviceInfo) {
		int devID = devmanager_get_devID_fromDeviceInfo(deviceInfo);
		if (devID > 0) {
			return devID;
		}
		int count = devmanager_addDevice_deviceInfo(deviceInfo, 0);
		devices.put(++lastDevID, new Device(lastDevID, key(deviceInfo), count));
		return lastDevID;
	}

	/**
	 * Returns the device's channel count, -2 for an unknown device, or -12 (timed out) for a
	 * device that the stand-in platform holds as offline; one not on the platform is reached.
	 */
	@Implementation
	protected int devmanager_loginToDevice_devID(int devID, int nFlag) {
		Device device = devices.get(devID);
		if (device == null) {
			return -2;
		}
		Map<String, Object> platform = server.StandInServer.device(device.uuid);
		if (platform != null && "0".equals(platform.get("online"))) {
			return -12;
		}
		device.main = true;
		return added.get(device.uuid);
	}

	@Implementation
	protected int devmanager_isConnectMainToDevice(int devID) {
		Device device = devices.get(devID);
		return (device != null && device.main) ? 1 : 2;
	}

	@Implementation
	protected boolean devmanager_test_mainIsConnected(int devID) {
		return devmanager_isConnectMainToDevice(devID) == 1;
	}

	@Implementation
	protected void devmanager_logoutFromDevice_devID(int devID) {
		Device device = devices.get(devID);
		if (device != null) {
			device.main = false;
			device.sub = false;
			for (int nChannel : device.video.keySet()) {
				devmanager_disconnectVideoFromDevice_devID(devID, nChannel);
			}
			play(device, null);
		}
	}

	@Implementation
	protected int devmanager_isConnectSubToDevice(int devID) {
		Device device = devices.get(devID);
		return (device != null && device.sub) ? 1 : 2;
	}

	@Implementation
	protected int devmanager_connectSubToDevice_devID(int devID) {
		Device device = devices.get(devID);
		if (device == null) {
			return -2;
		}
		if (!device.main) {
			return -11;
		}
		device.sub = true;
		return 1;
	}

	@Implementation
	protected void devmanager_disconnectSubFromDevice_devID(int devID) {
		Device device = devices.get(devID);
		if (device != null) {
			device.sub = false;
		}
	}

	@Implementation
	protected int devmanager_isConnectVideoToDevice(int devID, int nChannel) {
		Device device = devices.get(devID);
		return (device != null && device.video.containsKey(nChannel)) ? 0 : 2;
	}

	@Implementation
	protected int devmanager_connectVideoToDevice_devID(final int devID, final int nChannel) {
		Device device = devices.get(devID);
		if (device == null) {
			return -2;
		}
		if (!device.main) {
			return -11;
		}
		if (nChannel < (zeroAbility ? 0 : 1) || nChannel > added.get(device.uuid)) {
			return -3;
		}
		final String label = device.uuid + (nChannel == 0 ? " zero" : " ch" + nChannel) + " live #";
		StandInNetwork.Stream stream = new StandInNetwork.Stream(0) {
			void deliver(int n) {
				byte[] data = StandInNetwork.frame(label + n, StandInNetwork.WIDTH, StandInNetwork.HEIGHT);
				DevManagerListener listener = manager();
				if (listener != null) {
					listener.devManager_didReceivedVideoData(devID, nChannel, data, data.length, StandInNetwork.WIDTH,
							StandInNetwork.HEIGHT, 0, 1000 / StandInNetwork.FRAME_MS, 0, n, StandInNetwork.CODEC_H264);
				}
			}
		};
		if (device.video.putIfAbsent(nChannel, stream) == null) {
			stream.start();
		}
		return 1;
	}

	@Implementation
	protected void devmanager_disconnectVideoFromDevice_devID(int devID, int nChannel) {
		Device device = devices.get(devID);
		StandInNetwork.Stream stream = (device == null) ? null : device.video.remove(nChannel);
		if (stream != null) {
			stream.stopped = true;
		}
	}

	@Implementation
	protected void deviceSetting_searchDeviceAbilityFromDevice_devID(int devID) {
		Device device = devices.get(devID);
		DevConfigListener listener = config();
		if (device != null && listener != null) {
			listener.devConfig_didReceivedDeviceVersion(devID, ("V1.0." + devID).getBytes());
			listener.devConfig_didReceivedBuildDate(devID, "2016-04-06".getBytes());
			listener.devConfig_didReceivedAudioInCaps(devID, added.get(device.uuid));
			listener.devConfig_didReceivedExternAlarmAbility(devID, true);
			listener.devConfig_didReceivedMobilePushAbility(devID, true);
			listener.devConfig_didReceivedZeroAbility(devID, zeroAbility);
			listener.devConfig_didReceivedSubAbility(devID, subAbility);
		}
	}

	@Implementation
	protected void deviceSetting_searchDeviceConfigFromDevice_devID(int devID) {
		Device device = devices.get(devID);
		DevConfigListener listener = config();
		if (device != null && device.main && listener != null) {
			listener.devConfig_didReceivedDeviceBaseConfig(devID, copy(device.audio));
			listener.devConfig_didReceivedMobilePushEnable(devID, device.mobilePush);
			listener.devConfig_didReceivedCloudStorageConfig(devID, copy(device.cloudStorage));
			listener.devConfig_didReceivedMotionEventPushEnable(devID, copy(device.push[0]));
			listener.devConfig_didReceivedLostEventPushEnable(devID, copy(device.push[1]));
			listener.devConfig_didReceivedOcclusionEventPushEnable(devID, copy(device.push[2]));
			listener.devConfig_didReceivedLocalEventPushEnable(devID, copy(device.push[3]));
		}
	}

	@Implementation
	protected int deviceSetting_setDeviceBaseConfig_devID(int devID, DeviceAudioConfig config) {
		Device device = logged(devID);
		if (device != null) {
			device.audio = copy(config);
		}
		return (device != null) ? 1 : -11;
	}

	@Implementation
	protected int deviceSetting_setMobilePushEnable_devID(int devID, boolean mobilePushEnable) {
		Device device = logged(devID);
		if (device != null) {
			device.mobilePush = mobilePushEnable;
		}
		return (device != null) ? 1 : -11;
	}

	@Implementation
	protected int deviceSetting_setCloudStorageConfig_devID(int devID, DeviceCloudStorageConfig config) {
		Device device = logged(devID);
		if (device != null) {
			device.cloudStorage = copy(config);
		}
		return (device != null) ? 1 : -11;
	}

	@Implementation
	protected int deviceSetting_setMotionEventPushEnable_devID(int devID, DevicePushConfig config) {
		return setPush(devID, 0, config);
	}

	@Implementation
	protected int deviceSetting_setLostEventPushEnable_devID(int devID, DevicePushConfig config) {
		return setPush(devID, 1, config);
	}

	@Implementation
	protected int deviceSetting_setOcclusionEventPushEnable_devID(int devID, DevicePushConfig config) {
		return setPush(devID, 2, config);
	}

	@Implementation
	protected int deviceSetting_setLocalEventPushEnable_devID(int devID, DevicePushConfig config) {
		return setPush(devID, 3, config);
	}

	/** The device keeps its settings apart from the app's objects. */
	private static DeviceAudioConfig copy(DeviceAudioConfig c) {
		return new DeviceAudioConfig(c.getMainAudioEnable().clone(), c.getAssiAudioEnable().clone());
	}

	private static DeviceCloudStorageConfig copy(DeviceCloudStorageConfig config) {
		byte[][] c = config.getCloudStorages();
		return new DeviceCloudStorageConfig(c[0].clone(), c[1].clone(), c[2].clone(), c[3].clone());
	}

	private static DevicePushConfig copy(DevicePushConfig c) {
		return new DevicePushConfig(c.getPushEnable().clone());
	}

	/** The device when it is logged in, else null. */
	private static Device logged(int devID) {
		Device device = devices.get(devID);
		return (device != null && device.main) ? device : null;
	}

	private static int setPush(int devID, int kind, DevicePushConfig config) {
		Device device = logged(devID);
		if (device != null) {
			device.push[kind] = copy(config);
		}
		return (device != null) ? 1 : -11;
	}

	@Implementation
	protected int playback_searchVideoFile_devID(int devID, int nChannel,
			int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
			int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
		return search(devID, nChannel, time(startYear, startMonth, startDay, startHour, startMinute, startSecond),
				time(endYear, endMonth, endDay, endHour, endMinute, endSecond));
	}

	@Implementation
	protected int playback_searchDownloadVideoFile_devID(int devID, int nChannel,
			int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
			int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
		return search(devID, nChannel, time(startYear, startMonth, startDay, startHour, startMinute, startSecond),
				time(endYear, endMonth, endDay, endHour, endMinute, endSecond));
	}

	/** Plays the file from its start; 1, or -2 for an unknown device, -11 when not logged in. */
	@Implementation
	protected int playback_requestVideoFile_devID(final int devID, final int nChannel, final DirInfo dirInfo, int isSub) {
		final Device device = devices.get(devID);
		if (device == null) {
			return -2;
		}
		if (!device.main) {
			return -11;
		}
		final int width = (isSub == 1) ? StandInNetwork.WIDTH / 2 : StandInNetwork.WIDTH;
		final int height = (isSub == 1) ? StandInNetwork.HEIGHT / 2 : StandInNetwork.HEIGHT;
		StandInNetwork.Stream stream = new StandInNetwork.Stream(StandInNetwork.FRAMES_PER_FILE) {
			void deliver(int n) {
				byte[] data = frame(device, nChannel, dirInfo, n, width, height);
				DevManagerListener listener = manager();
				if (listener != null) {
					listener.devManager_didReceivedVideoFileData(devID, data, data.length, width, height, (double) n / frames,
							StandInNetwork.CODEC_H264);
					if (device.record) {
						listener.devManager_didReceivedRecordData(devID, nChannel, data, data.length, width, height, 1000 / StandInNetwork.FRAME_MS);
					}
				}
			}
		};
		stream.intervalMs = interval(device);
		play(device, stream);
		return 1;
	}

	@Implementation
	protected void playback_requestDownloadVideoFile_devID(final int devID, final int nChannel, final DirInfo dirInfo) {
		final Device device = devices.get(devID);
		if (device == null || !device.main) {
			return;
		}
		StandInNetwork.Stream stream = new StandInNetwork.Stream(StandInNetwork.FRAMES_PER_FILE) {
			void deliver(int n) {
				byte[] data = frame(device, nChannel, dirInfo, n, StandInNetwork.WIDTH, StandInNetwork.HEIGHT);
				DevManagerListener listener = manager();
				if (listener != null) {
					listener.devManager_didReceivedVideoDownData(devID, data, data.length, StandInNetwork.WIDTH, StandInNetwork.HEIGHT,
							1000 / StandInNetwork.FRAME_MS, (double) n / frames);
				}
			}
		};
		// A download goes as fast as the network carries it.
		stream.intervalMs = StandInNetwork.FRAME_MS / 5;
		play(device, stream);
	}

	@Implementation
	protected void playback_playVideoFile_devID(int devID, int nChannel, DirInfo dirInfo, double percent) {
		Device device = devices.get(devID);
		if (device != null && device.stream != null) {
			device.stream.seek(percent);
		}
	}

	@Implementation
	protected void playback_stopVideoFile_devID(int devID, int nChannel) {
		Device device = devices.get(devID);
		if (device != null) {
			play(device, null);
		}
	}

	@Implementation
	protected void playback_pauseVideoFile_devID(int devID) {
		Device device = devices.get(devID);
		if (device != null && device.stream != null) {
			device.stream.paused = true;
		}
	}

	@Implementation
	protected void playback_continueVideoFile_devID(int devID) {
		Device device = devices.get(devID);
		if (device != null && device.stream != null) {
			device.stream.paused = false;
		}
	}

	/** Speeds go from a quarter to four times normal. */
	@Implementation
	protected void playback_slowPlayVideoFile_devID(int devID) {
		speed(devID, -1);
	}

	@Implementation
	protected void playback_quickPlayVideoFile_devID(int devID) {
		speed(devID, 1);
	}

	/** Records the playing file through devManager_didReceivedRecordData; strPath is null at every call. */
	@Implementation
	protected void playback_startRecord_devID(int devID, String strPath) {
		Device device = devices.get(devID);
		if (device != null) {
			device.record = true;
		}
	}

	@Implementation
	protected void playback_stopRecord_devID(int devID) {
		Device device = devices.get(devID);
		if (device != null) {
			device.record = false;
		}
	}

	private static void speed(int devID, int step) {
		Device device = devices.get(devID);
		if (device != null) {
			device.speed = Math.max(-2, Math.min(2, device.speed + step));
			if (device.stream != null) {
				device.stream.intervalMs = interval(device);
			}
		}
	}

	/** Time between frames at the device's play speed. */
	private static int interval(Device device) {
		return (device.speed >= 0) ? StandInNetwork.FRAME_MS >> device.speed : StandInNetwork.FRAME_MS << -device.speed;
	}

	/** Replaces the device's stream; null just stops it. */
	private static void play(Device device, StandInNetwork.Stream stream) {
		if (device.stream != null) {
			device.stream.stopped = true;
		}
		device.stream = stream;
		if (stream != null) {
			stream.start();
		}
	}

	private static byte[] frame(Device device, int nChannel, DirInfo dirInfo, int n, int width, int height) {
		return StandInNetwork.frame(device.uuid + " ch" + nChannel + " " + dirInfo.getDirStartTime_hour() + ":"
				+ dirInfo.getDirStartTime_minute() + " #" + n, width, height);
	}

	private static long time(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	/** Returns 1; the listener gets the recordings of the channel in [start, end] over the network. */
	private static int search(int devID, int nChannel, long start, long end) {
		Device device = devices.get(devID);
		if (device == null) {
			return -2;
		}
		if (!device.main) {
			return -11;
		}
		ArrayList<DirInfo> list = new ArrayList<DirInfo>();
		Calendar s = Calendar.getInstance();
		Calendar e = Calendar.getInstance();
		for (long[] file : StandInNetwork.recordings(start, end)) {
			s.setTimeInMillis(file[0]);
			e.setTimeInMillis(file[1]);
			list.add(new DirInfo(nChannel, 0, 0,
					s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DAY_OF_MONTH),
					s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), s.get(Calendar.SECOND),
					e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DAY_OF_MONTH),
					e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), e.get(Calendar.SECOND),
					StandInNetwork.FRAMES_PER_FILE * StandInNetwork.WIDTH * StandInNetwork.HEIGHT / 8, 0, (byte) 0, (byte) 0));
		}
		StandInNetwork.later(() -> {
			if (manager() != null) {
				manager().devManager_didReceivedVideoFileResult(devID, list);
			}
		});
		return 1;
	}
}
