package com.valbevan.vssmobile.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DevicePushConfig;
import com.valbevan.vssmobile.libzlvss.DevConfigListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;

/**
 * 设备设置（非MN设备）：显示设备通过 Zlvss 报告的版本、编译日期和能力
 */
public class MyDeviceSettingActivity extends Activity implements DevConfigListener {

	private TextView m_versionText;
	private TextView m_buildDateText;
	private TextView m_abilityText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicesetting);

		final DeviceInfo devInfo = (DeviceInfo) getIntent().getSerializableExtra("SettingDeviceInfo");
		UINavigationBar navigationBar = (UINavigationBar) findViewById(R.id.navigation_devicesetting);
		navigationBar.setStrTitle(devInfo.getDevname());
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_versionText = (TextView) findViewById(R.id.devicesetting_version);
		m_buildDateText = (TextView) findViewById(R.id.devicesetting_builddate);
		m_abilityText = (TextView) findViewById(R.id.devicesetting_ability);

		final Zlvss zlvss = Zlvss.getInstance();
		zlvss.setDevConfigListener(this);
		new Thread() {
			@Override
			public void run() {
				zlvss.deviceSetting_searchDeviceAbilityFromDevice_devID(zlvss.devmanager_get_devID_fromDeviceInfo(devInfo));
			}
		}.start();
	}

	/**
	 * Callbacks come on the device thread; text is set or appended on the UI thread.
	 */
	private void show(final TextView textView, final int labelResId, final String value, final boolean append) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String line = getString(labelResId) + ": " + value;
				if (append) {
					textView.append(line + "\n");
				} else {
					textView.setText(line);
				}
			}
		});
	}

	public void devConfig_didReceivedDeviceVersion(int devID, byte[] versionData) {
		show(m_versionText, R.string.devicesetting_version_label, new String(versionData).trim(), false);
	}

	public void devConfig_didReceivedBuildDate(int devID, byte[] buildDateData) {
		show(m_buildDateText, R.string.devicesetting_builddate_label, new String(buildDateData).trim(), false);
	}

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
	}

	public void devConfig_didReceivedMobilePushEnable(int devID, boolean mobilePushEnable) {
	}

	public void devConfig_didReceivedCloudStorageConfig(int devID, DeviceCloudStorageConfig deviceCloudStorageConfig) {
	}

	public void devConfig_didReceivedMotionEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
	}

	public void devConfig_didReceivedLostEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
	}

	public void devConfig_didReceivedOcclusionEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
	}

	public void devConfig_didReceivedLocalEventPushEnable(int devID, DevicePushConfig devicePushConfig) {
	}
}
