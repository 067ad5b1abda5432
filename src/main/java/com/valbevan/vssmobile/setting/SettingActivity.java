/*
 * Loads the Profile and the stored Setting row once in onCreate and mirrors their 1/0 flags in
 * three check boxes. On Save it copies each box back as 1 or 0, flushes the Profile and then
 * writes the row back.
 */
package com.valbevan.vssmobile.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.SettingInfo;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Activity 系统设置
 * Shows the settings the program reads: saving snapshots to the gallery, remembering the live-view
 * selection (Setting row) and H.265 decoding (Profile). Save writes them back; the other values of
 * the Setting row are written unchanged.
 */
public class SettingActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private CheckBox cbSaveAlbum;
	private CheckBox cbRealPlayInfo;
	private CheckBox cbH265;
	private Button btnSave;
	private Profile profile;
	private SettingInfo settingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		// Profile keeps one instance per application, so the H.265 value set below is what other
		// screens read from memory even before it is flushed.
		profile = Profile.getInstance(this);
		settingInfo = SettingDBManager.getItem();

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_setting);
		cbSaveAlbum = (CheckBox) findViewById(R.id.savealbum_activity_setting);
		cbRealPlayInfo = (CheckBox) findViewById(R.id.realplayinfo_activity_setting);
		cbH265 = (CheckBox) findViewById(R.id.h265_activity_setting);
		btnSave = (Button) findViewById(R.id.save_activity_setting);

		// Only a stored 1 checks a box. Any other value, such as 0 or 2, shows unchecked, and
		// saving then stores 0.
		cbSaveAlbum.setChecked(settingInfo.getSaveAlbum() == 1);
		cbRealPlayInfo.setChecked(settingInfo.getmRealPlayInfo() == 1);
		cbH265.setChecked(profile.getH265() == 1);

		// Leaving this way writes nothing, because settingInfo and the Profile change only in the
		// Save handler below.
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingInfo.setSaveAlbum(cbSaveAlbum.isChecked() ? 1 : 0);
				settingInfo.setmRealPlayInfo(cbRealPlayInfo.isChecked() ? 1 : 0);
				// setH265 only updates memory and stages the value in the editor. Without the
				// flush that follows, the choice would be gone after a restart.
				profile.setH265(cbH265.isChecked() ? 1 : 0);
				profile.flush();
				// The same row object loaded in onCreate is written, carrying the two values just
				// set.
				SettingDBManager.updateItem(settingInfo);
				Toast.makeText(SettingActivity.this, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
