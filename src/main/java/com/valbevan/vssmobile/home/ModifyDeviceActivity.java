package com.valbevan.vssmobile.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.SystemUtils;

/**
 * Activity 修改设备名称
 * Extra "ModifyDeviceInfo" is the device. MN devices are renamed on the MN cloud, other devices on
 * the VSS platform, or in the local table in the local view (Constants.DefaultView 1). A cloud
 * rename is then copied into p2p.db, which the internet list reads, and answered with result 2.
 */
public class ModifyDeviceActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private EditText editName;
	private Button btnSave;
	private Dialog dialog;
	private DeviceInfo devInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modifydevice);

		devInfo = (DeviceInfo) getIntent().getSerializableExtra("ModifyDeviceInfo");

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_modifydevice);
		editName = (EditText) findViewById(R.id.name_activity_modifydevice);
		btnSave = (Button) findViewById(R.id.save_activity_modifydevice);
		dialog = FLAlertView.createDialog(this, R.string.modifydevice_saving);

		editName.setText(devInfo.getDevname());

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editName.getText().toString().trim();
				if (name.equals("")) {
					Toast.makeText(ModifyDeviceActivity.this, R.string.modifydevice_name_null, Toast.LENGTH_SHORT).show();
					return;
				}
				devInfo.setDevname(name);
				if (devInfo.getP2PType() == Constants.P2PType_MN) {
					dialog.show();
					HttpCenter.UpdateMNDevice(devInfo, handler);
				} else if (Constants.DefaultView == 1) {
					//本地设备
					DeviceInfoDBManager.updateItem(devInfo);
					Toast.makeText(ModifyDeviceActivity.this, R.string.modifydevice_success, Toast.LENGTH_SHORT).show();
					// MainActivity refreshes the local list on result 1.
					setResult(1);
					finish();
				} else {
					dialog.show();
					new Thread() {
						public void run() {
							// type is the device's connection type (p2p column: 0 LAN, 1 P2P, 2 domain).
							int state = HttpCenter.updateDevice(Constants.token, devInfo,
									SystemUtils.ConvertStringToInt(devInfo.getIsP2P(), 1));
							handler.sendEmptyMessage(state);
						}
					}.start();
				}
			}
		});
	}

	/**
	 * 0 renamed on the server; anything else failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				P2PDBManger.getInstance(ModifyDeviceActivity.this).updateDeviceName(devInfo);
				Toast.makeText(ModifyDeviceActivity.this, R.string.modifydevice_success, Toast.LENGTH_SHORT).show();
				// MainActivity syncs the internet list on result 2.
				setResult(2);
				finish();
			} else {
				Toast.makeText(ModifyDeviceActivity.this, R.string.modifydevice_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
