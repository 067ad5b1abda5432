/*
 * Exercises the account flows from the local main screen: logging in from the More tab, which
 * opens the account screen and syncs the shared device list, logging out, which clears it, and
 * registering from the home screen's internet switch. fresh runs before each test, deleting stored
 * account 1 and emptying Constants.token, so both tests start signed out. local() is the shared
 * way in, returning MainActivity.instance after the view-select screen's local button.
 */
package com.valbevan.vssmobile.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.HttpURLConnectionTools;
import com.valbevan.vssmobile.utils.Profile;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	@Before
	public void fresh() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		LoginDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteAccount(1);
		Constants.token = "";
	}

	/** More tab (no token) -> login -> account screen and a device-list sync -> logout clears it all. */
	@Test
	public void loginFromTheMoreTabThenLogout() {
		// One device shared with alice gives the device-list sync exactly one entry to wait for.
		server.StandInServer.addDevice("SN100", "VN100", "Porch", 1, true);
		server.StandInServer.shareDevice("SN100", "alice");
		Activity main = local();
		AppFlow.tap(main, R.id.main_tab_layout04);
		((ListView) main.findViewById(R.id.more_listview)).performItemClick(null, 1, 1);
		Activity login = AppFlow.follow(main);
		assertTrue(login instanceof LoginActivity);
		AppFlow.type(login, R.id.loginname_activity_login, "alice");
		AppFlow.type(login, R.id.password_activity_login, "secret1");
		AppFlow.tap(login, R.id.login_activity_login);
		AppFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
		Activity logout = AppFlow.follow(login);
		assertTrue(logout instanceof LogoutActivity);
		assertEquals(logout.getString(R.string.sync_login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(((TextView) logout.findViewById(R.id.tv_loginname_activity_logout)).getText().toString().endsWith("alice"));
		P2PDBManger p2p = P2PDBManger.getInstance(logout);
		AppFlow.waitUntil(() -> p2p.getP2PDeviceList().size() == 1, 20000);
		// The query is built from the user id and session id held while logged in; after logout
		// the same query must answer with nologin, which shows the server session ended.
		String session = "query_dev_info?sid=" + Constants.MN_userid + "&cid=" + Constants.MN_session_Id;

		AppFlow.tap(logout, R.id.tv_logout_activity_logout);
		// Logout asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity again = AppFlow.follow(logout);
		assertTrue(again instanceof LoginActivity);
		assertEquals(again.getString(R.string.sync_logout_success), ShadowToast.getTextOfLatestToast());
		assertNull(LoginDBManager.getInstance(again).getAccount(1));
		assertEquals("", Constants.token);
		// A default view of -1 and an empty device list show that logout also resets the profile
		// and deletes the synced devices.
		assertEquals(-1, Profile.getInstance(again).getDefaultView());
		assertEquals(0, p2p.getP2PDeviceList().size());
		AppFlow.waitUntil(() -> HttpURLConnectionTools.get("http://us.cms.cloud-relay.example:9601/" + session)
				.get("data").toString().contains("nologin"), 20000);
	}

	/** Home internet switch (no token) -> login refused with the server's state -> register (-1, then 0). */
	@Test
	public void registerFromTheHomeInternetSwitch() {
		Activity main = local();
		AppFlow.tap(main, R.id.switch1_fragment_home);
		Activity login = AppFlow.follow(main);
		assertTrue(login instanceof LoginActivity);
		AppFlow.type(login, R.id.loginname_activity_login, "carol");
		AppFlow.type(login, R.id.password_activity_login, "pw9");
		AppFlow.tap(login, R.id.login_activity_login);
		// Only alice was created in fresh, so carol's login is refused with the login-name error
		// toast.
		AppFlow.waitForToast(login.getString(R.string.sync_loginname_error));

		AppFlow.tap(login, R.id.register_activity_login);
		Activity reg = AppFlow.follow(login);
		assertTrue(reg instanceof RegisterActivity);
		AppFlow.type(reg, R.id.edittext_loginname_activity_register, "alice");
		AppFlow.type(reg, R.id.edittext_password_activity_register, "pw9");
		AppFlow.type(reg, R.id.edittext_confirm_password_activity_register, "pw9");
		AppFlow.type(reg, R.id.edittext_email_activity_register, "carol@mail.test");
		AppFlow.tap(reg, R.id.btn_register_activity_register);
		// alice already exists, so the first attempt gets the name-taken toast; only the name is
		// retyped to carol, and the password, confirmation and email fields are reused.
		AppFlow.waitForToast(reg.getString(R.string.sync_username_exist));
		AppFlow.type(reg, R.id.edittext_loginname_activity_register, "carol");
		AppFlow.tap(reg, R.id.btn_register_activity_register);
		AppFlow.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null, 20000);
		Activity logout = AppFlow.follow(reg);
		assertTrue(logout instanceof LogoutActivity);
		assertEquals(logout.getString(R.string.sync_register_success), ShadowToast.getTextOfLatestToast());
		// Both the login and register screens finish, and account 1 holds the new name and
		// password.
		assertTrue(login.isFinishing() && reg.isFinishing());
		assertArrayEquals(new String[] { "carol", "pw9" }, LoginDBManager.getInstance(logout).getAccount(1));
	}

	static Activity local() {
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);
		return MainActivity.instance;
	}
}
