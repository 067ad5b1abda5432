/*
 * Shows and edits one non-MN device's settings through the Zlvss singleton. onCreate registers
 * this activity as the config listener, then on a worker thread resolves the device's devID and
 * asks for its abilities and then its settings. The DevConfigListener callbacks keep each reported
 * config object and post text or switch state to the UI thread. save, from the right navigation
 * button, writes the switch states into those same kept objects and sends them from another worker
 * thread, then toasts whether every send returned above zero. devID is written by the first worker
 * thread and read by the save thread.
 */
package com.valbevan.vssmobile.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.SwitchButton;
import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DevicePushConfig;
import com.valbevan.vssmobile.libzlvss.DevConfigListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;

/**
 * 设备设置（非MN设备）：显示设备通过 Zlvss 报告的版本、编译日期、能力和设置，开关对所有通道生效，
 * 保存时写回设备
 * A switch shows on when any channel has the setting on; it stays disabled until the device has
 * reported that setting, and only reported settings are saved.
 */
public class MyDeviceSettingActivity extends Activity implements DevConfigListener {

	private TextView m_versionText;
	private TextView m_buildDateText;
	/**
	 * Version and build date lines are replaced on each report, while this view collects one
	 * appended line per ability callback.
	 */
	private TextView m_abilityText;
	private SwitchButton audioSwitch;
	private SwitchButton cloudSwitch;
	private SwitchButton pushSwitch;
	/** motion, lost, occlusion, local event push */
	private SwitchButton[] eventSwitches = new SwitchButton[4];
	/**
	 * Kept as reported so save can edit the enable arrays in place and send the whole object back;
	 * null means the device has not reported it yet, and save then skips it.
	 */
	private DeviceAudioConfig m_audioConfig;
	private DeviceCloudStorageConfig m_cloudConfig;
	/**
	 * Push settings in the same order as eventSwitches, index 0 motion to 3 local; an entry stays
	 * null until its callback arrives, and save skips a null entry.
	 */
	private DevicePushConfig[] m_pushConfigs = new DevicePushConfig[4];
	/**
	 * Shared singleton; registering this activity as its config listener replaces whatever
	 * listener was set before.
	 */
	private Zlvss zlvss = Zlvss.getInstance();
	/**
	 * Set by the lookup thread in onCreate and read by the save thread; it is 0 until the lookup
	 * returns.
	 */
	private int devID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicesetting);

		// The device from the caller; it gives the navigation title and is passed to the native
		// devID lookup.
		final DeviceInfo devInfo = (DeviceInfo) getIntent().getSerializableExtra("SettingDeviceInfo");
		UINavigationBar navigationBar = (UINavigationBar) findViewById(R.id.navigation_devicesetting);
		navigationBar.setStrTitle(devInfo.getDevname());
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		m_versionText = (TextView) findViewById(R.id.devicesetting_version);
		m_buildDateText = (TextView) findViewById(R.id.devicesetting_builddate);
		m_abilityText = (TextView) findViewById(R.id.devicesetting_ability);
		audioSwitch = (SwitchButton) findViewById(R.id.devicesetting_audioswitch);
		cloudSwitch = (SwitchButton) findViewById(R.id.devicesetting_cloudswitch);
		pushSwitch = (SwitchButton) findViewById(R.id.devicesetting_pushswitch);
		eventSwitches[0] = (SwitchButton) findViewById(R.id.devicesetting_motionswitch);
		eventSwitches[1] = (SwitchButton) findViewById(R.id.devicesetting_lostswitch);
		eventSwitches[2] = (SwitchButton) findViewById(R.id.devicesetting_occlusionswitch);
		eventSwitches[3] = (SwitchButton) findViewById(R.id.devicesetting_localswitch);
		// All seven switches start disabled so none can be changed before the device reports its
		// value; show(SwitchButton, boolean) enables each one as its report arrives.
		for (SwitchButton sb : new SwitchButton[] { audioSwitch, cloudSwitch, pushSwitch, eventSwitches[0], eventSwitches[1],
				eventSwitches[2], eventSwitches[3] }) {
			sb.setEnabled(false);
		}

		zlvss.setDevConfigListener(this);
		// Native calls run off the UI thread, and the ability search is issued before the config
		// search on the same thread.
		new Thread() {
			@Override
			public void run() {
				// Every later search and set call takes this devID rather than the DeviceInfo.
				devID = zlvss.devmanager_get_devID_fromDeviceInfo(devInfo);
				zlvss.deviceSetting_searchDeviceAbilityFromDevice_devID(devID);
				zlvss.deviceSetting_searchDeviceConfigFromDevice_devID(devID);
			}
		}.start();
	}

	/**
	 * Copies the switches into the reported settings, then sends each to the device.
	 */
	private void save() {
		// Main and assist arrays both get the one switch value. Example: main [1,0,0,0] shows the
		// switch on; saving it unchanged writes [1,1,1,1], and switching it off writes all zeros.
		if (m_audioConfig != null) {
			fill(m_audioConfig.getMainAudioEnable(), audioSwitch.isChecked());
			fill(m_audioConfig.getAssiAudioEnable(), audioSwitch.isChecked());
		}
		if (m_cloudConfig != null) {
			for (byte[] enable : m_cloudConfig.getCloudStorages()) {
				fill(enable, cloudSwitch.isChecked());
			}
		}
		for (int i = 0; i < 4; i++) {
			if (m_pushConfigs[i] != null) {
				fill(m_pushConfigs[i].getPushEnable(), eventSwitches[i].isChecked());
			}
		}
		// Both are read on the UI thread before the worker starts. pushSwitch is enabled only by
		// didReceivedMobilePushEnable, so isEnabled means the value was reported, and only then is
		// it sent.
		final boolean mobilePush = pushSwitch.isChecked();
		final boolean sendPush = pushSwitch.isEnabled();
		new Thread() {
			@Override
			public void run() {
				// ok stays true only if every send made returns above zero; &= does not
				// short-circuit, so all remaining sends still run after one fails. If nothing was
				// reported, no send runs and the toast reports success.
				boolean ok = true;
				if (m_audioConfig != null) {
					ok &= zlvss.deviceSetting_setDeviceBaseConfig_devID(devID, m_audioConfig) > 0;
				}
				if (sendPush) {
					ok &= zlvss.deviceSetting_setMobilePushEnable_devID(devID, mobilePush) > 0;
				}
				if (m_cloudConfig != null) {
					ok &= zlvss.deviceSetting_setCloudStorageConfig_devID(devID, m_cloudConfig) > 0;
				}
				if (m_pushConfigs[0] != null) {
					ok &= zlvss.deviceSetting_setMotionEventPushEnable_devID(devID, m_pushConfigs[0]) > 0;
				}
				if (m_pushConfigs[1] != null) {
					ok &= zlvss.deviceSetting_setLostEventPushEnable_devID(devID, m_pushConfigs[1]) > 0;
				}
				if (m_pushConfigs[2] != null) {
					ok &= zlvss.deviceSetting_setOcclusionEventPushEnable_devID(devID, m_pushConfigs[2]) > 0;
				}
				if (m_pushConfigs[3] != null) {
					ok &= zlvss.deviceSetting_setLocalEventPushEnable_devID(devID, m_pushConfigs[3]) > 0;
				}
				final boolean saved = ok;
				// The result toast is posted to the UI thread because this runs on the worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyDeviceSettingActivity.this, saved ? R.string.toast_save_success : R.string.toast_save_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/**
	 * Sets every byte to 1 or 0; an empty array stays empty.
	 */
	private static void fill(byte[] enable, boolean on) {
		for (int i = 0; i < enable.length; i++) {
			enable[i] = (byte) (on ? 1 : 0);
		}
	}

	/**
	 * True as soon as any byte in any of the arrays is non-zero; false for no arrays or only empty
	 * or all-zero arrays. Example: {0,0} and {0,1} give true.
	 */
	private static boolean anyOn(byte[]... enables) {
		for (byte[] enable : enables) {
			for (byte b : enable) {
				if (b != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Callbacks come on the device thread; text is set or appended on the UI thread.
	 */
	private void show(final TextView textView, final int labelResId, final String value, final boolean append) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The line is the label text, a colon and a space, then the value; appended lines
				// end with a newline so the abilities stack one per line.
				String line = getString(labelResId) + ": " + value;
				if (append) {
					textView.append(line + "\n");
				} else {
					textView.setText(line);
				}
			}
		});
	}

	/**
	 * Setting the state and then enabling the switch marks that setting as reported, which save
	 * relies on for the mobile push switch.
	 */
	private void show(final SwitchButton sb, final boolean on) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sb.setChecked(on);
				sb.setEnabled(true);
			}
		});
	}

	/**
	 * Bytes are decoded with the platform default charset; trim removes every leading and trailing
	 * char at or below a space, which includes NUL padding.
	 */
	public void devConfig_didReceivedDeviceVersion(int devID, byte[] versionData) {
		show(m_versionText, R.string.devicesetting_version_label, new String(versionData).trim(), false);
	}

	public void devConfig_didReceivedBuildDate(int devID, byte[] buildDateData) {
		show(m_buildDateText, R.string.devicesetting_builddate_label, new String(buildDateData).trim(), false);
	}

	/**
	 * The caps number is shown as its decimal value.
	 */
	public void devConfig_didReceivedAudioInCaps(int devID, int caps) {
		show(m_abilityText, R.string.devicesetting_audioin, String.valueOf(caps), true);
	}

	public void devConfig_didReceivedExternAlarmAbility(int devID, boolean ability) {
		show(m_abilityText, R.string.devicesetting_externalarm, String.valueOf(ability), true);
	}

	public void devConfig_didReceivedMobilePushAbility(int devID, boolean ability) {
		show(m_abilityText, R.string.devicesetting_mobilepush, String.valueOf(ability), true);
	}

	public void devConfig_didReceivedZeroAbility(int devID, boolean ability) {
		show(m_abilityText, R.string.devicesetting_zero, String.valueOf(ability), true);
	}

	public void devConfig_didReceivedSubAbility(int devID, boolean ability) {
		show(m_abilityText, R.string.devicesetting_sub, String.valueOf(ability), true);
	}

	public void devConfig_didReceivedDeviceBaseConfig(int devID, DeviceAudioConfig deviceBaseConfig) {
		// Stored before the switch is updated, so save edits this same object.
		m_audioConfig = deviceBaseConfig;
		show(audioSwitch, anyOn(deviceBaseConfig.getMainAudioEnable(), deviceBaseConfig.getAssiAudioEnable()));
	}

	public void devConfig_didReceivedMobilePushEnable(int devID, boolean mobilePushEnable) {
		show(pushSwitch, mobilePushEnable);
	}

	public void devConfig_didReceivedCloudStorageConfig(int devID, DeviceCloudStorageConfig deviceCloudStorageConfig) {
		m_cloudConfig = deviceCloudStorageConfig;
		show(cloudSwitch, anyOn(deviceCloudStorageConfig.getCloudStorages()));
	}

	/**
	 * kind indexes both m_pushConfigs and eventSwitches: 0 motion, 1 lost, 2 occlusion, 3 local,
	 * as the four callbacks below pass it.
	 */
	private void showPush(int kind, DevicePushConfig devicePushConfig) {
		m_pushConfigs[kind] = devicePushConfig;
		show(eventSwitches[kind], anyOn(devicePushConfig.getPushEnable()));
	}

	public void devConfig_didReceivedMotionEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
		showPush(0, devicePushConfig);
	}

	public void devConfig_didReceivedLostEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
		showPush(1, devicePushConfig);
	}

	public void devConfig_didReceivedOcclusionEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
		showPush(2, devicePushConfig);
	}

	public void devConfig_didReceivedLocalEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
		showPush(3, devicePushConfig);
	}
}
