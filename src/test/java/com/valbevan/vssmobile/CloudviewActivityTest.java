/*
 * Tests for the cloud sign-in and sign-up screens, driven the way a user would drive them through
 * AppFlow. Before each test, fresh() resets the server, creates alice through the app's own
 * sign-up call and deletes stored account 1, so every launch starts on the first-run screen. One
 * test signs in and checks the account, token and SDK state that sign-in leaves behind. The other
 * two loop over rows of bad input, and each row must produce its own toast.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.entity.RegisterUser;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import P2P.SDK;

@RunWith(AppTestRunner.class)
public class CloudviewActivityTest {

	@Before
	public void fresh() {
		AppFlow.server();
		// The login and "name exists" cases below depend on alice/secret1 already being on the
		// server.
		AppFlow.account("alice", "secret1");
		// With no stored account the splash routes to the view-select screen rather than to
		// MainActivity.
		LoginDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteAccount(1);
	}

	@Test
	public void signInFromFirstRunStoresTheAccountAndOpensMain() throws Exception {
		Activity select = AppFlow.launch();
		Activity cloud = cloudview(select);
		((Spinner) cloud.findViewById(R.id.region)).setSelection(2);
		// Runs the looper so the spinner's selection is handled before its saved position and the
		// host URL are read.
		AppFlow.idle(100);
		assertEquals(2, cloud.getSharedPreferences("region", Context.MODE_PRIVATE).getInt("position", 0));
		assertEquals("http://eu.cloud-relay.example", HttpCenter.MN_hostUrl);
		AppFlow.type(cloud, R.id.loginname_activity_cloudview, "alice");
		AppFlow.type(cloud, R.id.password_activity_cloudview, "secret1");
		AppFlow.tap(cloud, R.id.login_activity_cloudview);
		// Login runs on a worker thread, so this waits in real time, up to 20 s, for the next
		// screen to be started.
		AppFlow.waitUntil(() -> shadowOf(cloud).peekNextStartedActivity() != null, 20000);
		AppFlow.follow(cloud);
		Activity main = MainActivity.instance;
		assertTrue(select.isFinishing());
		assertTrue(cloud.isFinishing());
		// The default of -1 tells a missing extra apart from the 0 that sign-in passes.
		assertEquals(0, main.getIntent().getIntExtra(CloudviewActivity.TAG, -1));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.sync_login_success)));
		assertFalse(ShadowToast.showedToast(main.getString(R.string.network_error_server)));
		assertArrayEquals(new String[] { "alice", "secret1" }, LoginDBManager.getInstance(main).getAccount(1));
		// Sign-in must leave a non-empty token, the internet view (0) as the default in both
		// Constants and Profile, a user id, and an initialised SDK.
		assertFalse(Constants.token.equals(""));
		assertEquals(0, Constants.DefaultView);
		assertEquals(0, Profile.getInstance(main).getDefaultView());
		assertFalse(Constants.MN_userid.equals(""));
		assertTrue(SDK.isInited());
	}

	/** Server states -3 (blank name), -2, -1 and an empty field each show their toast and stay. */
	@Test
	public void eachLoginRefusalShowsItsToast() {
		Activity cloud = cloudview(AppFlow.launch());
		// Each row holds a login name, a password and the R.string field name of the toast it
		// should produce.
		String[][] cases = { { "alice", "", "sync_username_null" }, { " ", "secret1", "sync_unknown_error" },
				{ "bob", "secret1", "sync_loginname_error" }, { "alice", "wrong", "sync_password_error" } };
		for (String[] c : cases) {
			// The expected text is resolved before the reset so that any lookup failure is
			// reported first.
			String text = text(cloud, c[2]);
			// Clearing toasts means the previous row's toast cannot satisfy this row's wait.
			ShadowToast.reset();
			AppFlow.type(cloud, R.id.loginname_activity_cloudview, c[0]);
			AppFlow.type(cloud, R.id.password_activity_cloudview, c[1]);
			AppFlow.tap(cloud, R.id.login_activity_cloudview);
			AppFlow.waitForToast(text);
		}
		AppFlow.idle(500);
		// Only this row's toast counts since the last reset, so no second toast followed the
		// refusal.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(cloud).peekNextStartedActivity());
	}

	/** Each local check, the server's -1 and -2, then success: result 1 and the alert on the login screen. */
	@Test
	public void registerChecksFieldsThenSignsUp() throws Exception {
		// dave's address is taken here, so the last row, which reuses it, must be refused.
		RegisterUser dave = new RegisterUser();
		dave.setLoginname("dave");
		dave.setPassword("pw7");
		dave.setEmail("dave@mail.test");
		dave.setCaptcha("KAPTCHA_SESSION_KEY");
		HttpCenter.registerUser(dave);
		Activity cloud = cloudview(AppFlow.launch());
		AppFlow.tap(cloud, R.id.register_activity_cloudview);
		// The register screen is opened for a result, and its intent is kept to hand the result
		// back.
		Intent request = shadowOf(cloud).getNextStartedActivityForResult().intent;
		Activity reg = AppFlow.open(request);
		// Each row holds a name, a password, a confirmation, an email and a toast field name;
		// alice already exists.
		String[][] cases = { { "", "", "", "", "sync_username_null" }, { "carol", "pw9", "", "", "sync_confirm_password_null" },
				{ "carol", "pw9", "pw9", "", "sync_email_null" }, { "carol", "pw9", "pw8", "carol@mail.test", "sync_password_donot_match" },
				{ "carol", "pw9", "pw9", "carol@mail.example", "toast_email_error" }, { "alice", "pw9", "pw9", "carol@mail.test", "sync_username_exist" },
				{ "carol", "pw9", "pw9", "dave@mail.test", "sync_verify_failed" } };
		for (String[] c : cases) {
			String text = text(reg, c[4]);
			ShadowToast.reset();
			AppFlow.type(reg, R.id.edittext_loginname_activity_cloudregister, c[0]);
			AppFlow.type(reg, R.id.edittext_password_activity_cloudregister, c[1]);
			AppFlow.type(reg, R.id.edittext_confirm_password_activity_cloudregister, c[2]);
			AppFlow.type(reg, R.id.edittext_email_activity_cloudregister, c[3]);
			AppFlow.tap(reg, R.id.btn_register_activity_cloudregister);
			AppFlow.waitForToast(text);
		}
		// The fields still hold the last row's carol/pw9/pw9, so only the email changes, to an
		// unused one.
		AppFlow.type(reg, R.id.edittext_email_activity_cloudregister, "carol@mail.test");
		AppFlow.tap(reg, R.id.btn_register_activity_cloudregister);
		AppFlow.waitUntil(reg::isFinishing, 20000);
		assertEquals(1, shadowOf(reg).getResultCode());
		// Passes the register screen's result code to the login screen by hand, because the two
		// activities were built separately.
		shadowOf(cloud).receiveResult(request, shadowOf(reg).getResultCode(), null);
		assertEquals(cloud.getString(R.string.sync_register_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// HttpCenter.login returns an array whose first element is JSON, and state 0 means the new
		// account can sign in.
		assertEquals(0, new JSONObject(HttpCenter.login("carol", "pw9")[0]).getInt("state"));
	}

	/**
	 * Taps the cloud choice on the view-select screen and returns the screen that opens.
	 */
	private static Activity cloudview(Activity select) {
		AppFlow.tap(select, R.id.cloud_activity_viewselect);
		return AppFlow.follow(select);
	}

	/**
	 * Looks up an R.string field by name through reflection; an unknown name becomes a
	 * RuntimeException.
	 */
	static String text(Activity activity, String name) {
		try {
			return activity.getString(R.string.class.getField(name).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
