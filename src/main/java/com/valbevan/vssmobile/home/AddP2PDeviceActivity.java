/*
 * Picks one of two layouts in onCreate and wires the add button to the matching path. The internet
 * path checks two fields, shows a progress dialog and waits for the registration reply on handler.
 * The local path checks its fields, builds a DeviceInfo and writes it to the database right away.
 * Either way the activity finishes only after a success, so after an error the form stays filled
 * for another try.
 */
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
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;

/**
 * Activity 添加设备
 * Internet view: the serial and verification code register the device to the MN account, then
 * result 2 makes MainActivity refresh the internet list. Local view (Constants.DefaultView 1): the
 * device is stored in the local table, then result 1 refreshes the local list.
 */
public class AddP2PDeviceActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private Button btnAdd;
	// 互联网：序列号、验证码
	private EditText editSn, editVn;
	// 本地：地址或P2P号、名称、用户名、密码、通道数
	private EditText editAddress, editName, editUser, editPassword, editChannel;
	/**
	 * Created only for the internet layout; the handler that dismisses it is passed only to the
	 * internet request.
	 */
	private Dialog dialog;
	/**
	 * Fixed in onCreate and decides which view fields exist, so the fields of the other layout
	 * stay null and must not be touched.
	 */
	private boolean isLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read once per creation, so the layout chosen here stays even if DefaultView changes
		// while the activity is open.
		isLocal = Constants.DefaultView == 1;
		if (isLocal) {
			setContentView(R.layout.activity_addlocaldevice);
			navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_addlocaldevice);
			editAddress = (EditText) findViewById(R.id.address_activity_addlocaldevice);
			editName = (EditText) findViewById(R.id.name_activity_addlocaldevice);
			editUser = (EditText) findViewById(R.id.user_activity_addlocaldevice);
			editPassword = (EditText) findViewById(R.id.password_activity_addlocaldevice);
			editChannel = (EditText) findViewById(R.id.channel_activity_addlocaldevice);
			btnAdd = (Button) findViewById(R.id.add_activity_addlocaldevice);
		} else {
			setContentView(R.layout.activity_addp2pdevice);
			navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_addp2pdevice);
			editSn = (EditText) findViewById(R.id.sn_activity_addp2pdevice);
			editVn = (EditText) findViewById(R.id.vn_activity_addp2pdevice);
			btnAdd = (Button) findViewById(R.id.add_activity_addp2pdevice);
			dialog = FLAlertView.createDialog(this, R.string.adddevice_adding);
		}

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLocal) {
					addLocalDevice();
				} else {
					String sn = editSn.getText().toString().trim();
					String vn = editVn.getText().toString().trim();
					// Both values are trimmed first, so a field holding only spaces counts as
					// empty and no request is sent.
					if (sn.equals("") || vn.equals("")) {
						Toast.makeText(AddP2PDeviceActivity.this, R.string.adddevice_field_null, Toast.LENGTH_SHORT).show();
					} else {
						// Shown before the request; handler dismisses it on any reply code.
						dialog.show();
						// 没有定位信息，经纬度传0，地址为空
						HttpCenter.registerMNDevices(sn, vn, "0", "0", "", handler);
					}
				}
			}
		});
	}

	/**
	 * An address with a dot is stored as a LAN address (p2p "0"), anything else as a P2P id (p2p
	 * "1").
	 */
	private void addLocalDevice() {
		String address = editAddress.getText().toString().trim();
		String name = editName.getText().toString().trim();
		String user = editUser.getText().toString().trim();
		String channel = editChannel.getText().toString().trim();
		// Password is not one of the required fields, so an empty password is allowed, and unlike
		// the others it is stored untrimmed.
		if (address.equals("") || name.equals("") || user.equals("") || channel.equals("")) {
			Toast.makeText(this, R.string.adddevice_field_null, Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceInfo devInfo = new DeviceInfo();
		if (address.contains(".")) {
			devInfo.setIsP2P("0");
			devInfo.setIpaddr(address);
		} else {
			devInfo.setIsP2P("1");
			devInfo.setUuid(address);
		}
		devInfo.setDevname(name);
		devInfo.setUserName(user);
		devInfo.setPasswd(editPassword.getText().toString());
		// Parsing and printing again normalises the count, so "04" is stored as "4".
		devInfo.setnChnNum(String.valueOf(Integer.parseInt(channel)));
		// New devices start offline; the refresh in DevicesListLayout logs in and writes the real
		// state.
		devInfo.setOnline("0");
		devInfo.setP2PType(Constants.P2PType_VVNAT);
		DeviceInfoDBManager.addItem(devInfo);
		Toast.makeText(this, R.string.adddevice_success, Toast.LENGTH_SHORT).show();
		setResult(1);
		finish();
	}

	/**
	 * Reply of registerMNDevices: 0 added, -2 bound to another user, -1 failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes whatever the code; only code 0 finishes the
			// activity, and the other codes keep the form for another try.
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(AddP2PDeviceActivity.this, R.string.adddevice_success, Toast.LENGTH_SHORT).show();
				setResult(2);
				finish();
				break;
			case -2:
				Toast.makeText(AddP2PDeviceActivity.this, R.string.adddevice_exist_other_user, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(AddP2PDeviceActivity.this, R.string.adddevice_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
