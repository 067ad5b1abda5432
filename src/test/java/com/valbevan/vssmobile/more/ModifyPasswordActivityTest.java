/*
 * Signs in, then goes through the More tab and the account screen to the change-password screen.
 * There it checks three rejected inputs by their toasts, then a good change, then a change made
 * with a token the server has dropped. A good change both updates the stored account and replaces
 * Constants.token. The last case depends on StandInServer.reset forgetting the session.
 */
package com.valbevan.vssmobile.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.utils.Constants;

@RunWith(AppTestRunner.class)
public class ModifyPasswordActivityTest {

	/** Account screen -> change password: each check and server state; success keeps a token and re-logs in. */
	@Test
	public void changePasswordKeepsTheTokenAndStoresTheNewPassword() throws Exception {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		Activity main = AppFlow.signIn("alice", "secret1");
		AppFlow.tap(main, R.id.main_tab_layout04);
		((ListView) main.findViewById(R.id.more_listview)).performItemClick(null, 1, 1);
		Activity logout = AppFlow.follow(main);
		assertTrue(logout instanceof LogoutActivity);
		Activity modify = open(logout);
		// Each case gives old password, new, confirm and the R.string name of the expected toast:
		// an empty confirm, a mismatch, and a wrong old password.
		String[][] cases = { { "secret1", "secret2", "", "sync_confirm_password_null" },
				{ "secret1", "secret2", "secret3", "sync_password_donot_match" },
				{ "wrong", "secret2", "secret2", "sync_password_error" } };
		for (String[] c : cases) {
			// The toast text is found by resource name, through reflection on R.string.
			String text = modify.getString(R.string.class.getField(c[3]).getInt(null));
			// Toasts are cleared so that waitForToast cannot match one left from an earlier case.
			ShadowToast.reset();
			enter(modify, c[0], c[1], c[2]);
			AppFlow.waitForToast(text);
		}
		String oldToken = Constants.token;
		enter(modify, "secret1", "secret2", "secret2");
		// The screen finishes on success; the token then changes once the app logs in again with
		// the new password.
		AppFlow.waitUntil(modify::isFinishing, 20000);
		assertNotNull(Constants.token);
		AppFlow.waitUntil(() -> !oldToken.equals(Constants.token), 20000);
		// Account row 1 holds the new password.
		assertArrayEquals(new String[] { "alice", "secret2" }, LoginDBManager.getInstance(main).getAccount(1));
		// State 0 from a fresh login shows that the server took the new password.
		assertEquals(0, new JSONObject(HttpCenter.login("alice", "secret2")[0]).getInt("state"));
		AppFlow.tap(main, R.id.main_tab_layout04);
		((ListView) main.findViewById(R.id.more_listview)).performItemClick(null, 1, 1);
		assertTrue(AppFlow.follow(main) instanceof LogoutActivity);

		// a token the server no longer knows: state -1
		server.StandInServer.reset();
		// The modify screen is opened again from the same account screen.
		Activity again = open(logout);
		enter(again, "secret2", "secret3", "secret3");
		// With the server reset, the request fails and the network_error_server toast is shown.
		String text = again.getString(R.string.network_error_server);
		AppFlow.waitForToast(text);
	}

	private static Activity open(Activity logout) {
		// The account screen's button opens the change-password screen, which is checked by type.
		AppFlow.tap(logout, R.id.modifypassword_activity_logout);
		Activity modify = AppFlow.follow(logout);
		assertTrue(modify instanceof ModifyPasswordActivity);
		return modify;
	}

	private static void enter(Activity modify, String old, String password, String confirm) {
		AppFlow.type(modify, R.id.edittext_oldpassword_activity_modifypassword, old);
		AppFlow.type(modify, R.id.edittext_password_activity_modifypassword, password);
		AppFlow.type(modify, R.id.edittext_confirm_password_activity_modifypassword, confirm);
		AppFlow.tap(modify, R.id.modify_activity_modifypassword);
	}
}
