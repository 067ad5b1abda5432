/*
 * Lets the user choose which alarm types are pushed to this phone. onCreate shows a waiting dialog
 * and downloads the stored settings on a worker thread. Save reads the four check boxes into a
 * PushConfig and uploads it on another thread. Both threads report through the handler, which runs
 * on the main thread, closes the dialog and either fills the boxes or shows a toast. Both requests
 * send the Profile registration id together with Constants.token.
 */
package com.valbevan.vssmobile.push;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.entity.PushConfig;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 推送设置
 * Downloads the push configuration of this phone (GCM id) and account on opening, shows one check
 * box per alarm type, and uploads the boxes on save.
 */
public class PushSetupActivity extends Activity {
	/**
	 * Message codes for the handler: "what" tells a download from an upload, and arg1 carries the
	 * server state.
	 */
	private static final int DOWNLOAD = 0;
	private static final int UPLOAD = 1;
	// 导航栏
	private UINavigationBar navigationBar;
	private CheckBox cbMotion;
	private CheckBox cbVideoloss;
	private CheckBox cbAlarm;
	private CheckBox cbDisk;
	private Button btnSave;
	private Dialog dialog;
	/**
	 * Registration id read from Profile in onCreate; it identifies this phone in both the download
	 * and the upload.
	 */
	private String pushtoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushsetup);

		pushtoken = Profile.getInstance(this).getRegistrationId();

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_pushsetup);
		cbMotion = (CheckBox) findViewById(R.id.motion_activity_pushsetup);
		cbVideoloss = (CheckBox) findViewById(R.id.videoloss_activity_pushsetup);
		cbAlarm = (CheckBox) findViewById(R.id.alarm_activity_pushsetup);
		cbDisk = (CheckBox) findViewById(R.id.disk_activity_pushsetup);
		btnSave = (Button) findViewById(R.id.save_activity_pushsetup);
		// One dialog serves both the download and the save; every handler message dismisses it.
		dialog = FLAlertView.createDialog(this, R.string.push_setup_waiting);

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final PushConfig config = new PushConfig();
				// Each box becomes 1 when checked and 0 when not; with only motion and disk
				// checked, the config holds 1, 0, 0, 1.
				config.setMotion(cbMotion.isChecked() ? 1 : 0);
				config.setVideoloss(cbVideoloss.isChecked() ? 1 : 0);
				config.setAlarm(cbAlarm.isChecked() ? 1 : 0);
				config.setDisk(cbDisk.isChecked() ? 1 : 0);
				dialog.show();
				new Thread() {
					public void run() {
						// The network call runs off the main thread, and its state goes back to
						// the handler as arg1.
						int state = HttpCenter.upLoadConfig(pushtoken, Constants.token, config);
						handler.sendMessage(handler.obtainMessage(UPLOAD, state, 0));
					}
				}.start();
			}
		});

		// Shown before the download starts and closed when the download's message arrives.
		dialog.show();
		// 下载推送配置 {"state":0,"config":{"motion":0|1,"videoloss":0|1,"alarm":0|1,"disk":0|1}}
		new Thread() {
			public void run() {
				String result = HttpCenter.downLoadConfig(pushtoken, Constants.token);
				JSONObject config = null;
				// Stays -1 when the reply cannot be parsed, so the handler reports a failed query.
				int state = -1;
				try {
					JSONObject jsonObject = new JSONObject(result);
					state = jsonObject.getInt("state");
					// If the config object is missing, this line throws after the state has been
					// set and leaves config null. The handler then shows the failure toast even
					// when the state is 0.
					config = jsonObject.getJSONObject("config");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(DOWNLOAD, state, 0, config));
			}
		}.start();
	}

	/**
	 * arg1 is the server state, 0 meaning success. For a download, obj is the config object.
	 */
	private Handler handler = new Handler() {
		// Dismisses the dialog before anything else, so it closes whatever the outcome.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case DOWNLOAD:
				if (msg.arg1 == 0 && msg.obj != null) {
					JSONObject config = (JSONObject) msg.obj;
					// optInt returns 0 for an absent key, so an alarm type missing from the reply
					// leaves its box unchecked.
					cbMotion.setChecked(config.optInt("motion") == 1);
					cbVideoloss.setChecked(config.optInt("videoloss") == 1);
					cbAlarm.setChecked(config.optInt("alarm") == 1);
					cbDisk.setChecked(config.optInt("disk") == 1);
				} else {
					Toast.makeText(PushSetupActivity.this, R.string.toast_query_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case UPLOAD:
				// Only state 0 counts as saved; any other value shows the failure toast.
				if (msg.arg1 == 0) {
					Toast.makeText(PushSetupActivity.this, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PushSetupActivity.this, R.string.toast_save_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
