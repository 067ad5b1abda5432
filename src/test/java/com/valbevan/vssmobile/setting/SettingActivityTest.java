/*
 * Checks the settings screen reached in local mode: its three boxes (save to album, realplay info,
 * H.265) start cleared, tapping each and saving writes the setting row and the H.265 profile flag,
 * and reopening shows them checked. openSettings works on MainActivity.instance, opening the More
 * tab and picking list item 2, so a test must first reach the main screen, as the launch and local
 * tap do here.
 */
package com.valbevan.vssmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.CheckBox;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.SettingInfo;
import com.valbevan.vssmobile.utils.Profile;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

	private static Activity openSettings() {
		AppFlow.tap(MainActivity.instance, R.id.main_tab_layout04);
		AppFlow.tapItem(MainActivity.instance, R.id.more_listview, 2);
		return AppFlow.follow(MainActivity.instance);
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void settingsShowAndSaveTheSettingRow() {
		AppFlow.server();
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);

		Activity setting = openSettings();
		assertEquals(SettingActivity.class, setting.getClass());
		assertFalse(checked(setting, R.id.savealbum_activity_setting));
		assertFalse(checked(setting, R.id.realplayinfo_activity_setting));
		assertFalse(checked(setting, R.id.h265_activity_setting));

		AppFlow.tap(setting, R.id.savealbum_activity_setting);
		AppFlow.tap(setting, R.id.realplayinfo_activity_setting);
		AppFlow.tap(setting, R.id.h265_activity_setting);
		AppFlow.tap(setting, R.id.save_activity_setting);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

		// The row also holds fields with no box on this screen: after the save, monitor audio and
		// alarm push read 1 and the stream reads 0.
		SettingInfo row = SettingDBManager.getItem();
		assertEquals(1, row.getSaveAlbum());
		assertEquals(1, row.getmRealPlayInfo());
		assertEquals(1, row.getMonitorAudio());
		assertEquals(1, row.getAlarmPush());
		assertEquals(0, row.getStream());
		// H.265 is read from the Profile for the activity, not from the setting row.
		assertEquals(1, Profile.getInstance(setting).getH265());

		Activity again = openSettings();
		assertTrue(checked(again, R.id.savealbum_activity_setting));
		assertTrue(checked(again, R.id.realplayinfo_activity_setting));
		assertTrue(checked(again, R.id.h265_activity_setting));
	}
}
