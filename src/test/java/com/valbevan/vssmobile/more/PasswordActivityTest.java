/*
 * Walks the app lock through a full cycle. The test enters the local view, opens row 4 of the More
 * tab, sets a password in PasswordActivity and checks that the row reads On. A new launch then has
 * to pass VerifyActivity, and the same password turns the lock off. The helpers share the More
 * list and the form ids, and open must follow the started activity before enter can type into it.
 * Each toast is read straight after its tap because ShadowToast keeps only the latest one.
 */
package com.valbevan.vssmobile.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.VerifyActivity;
import com.valbevan.vssmobile.ViewSelectActivity;

@RunWith(AppTestRunner.class)
public class PasswordActivityTest {

	/** More row 4 (Off) -> lock on with a confirmed password (On) -> asked at the next start -> off with it. */
	@Test
	public void lockOnFromTheMoreTabThenVerifyThenOff() {
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);
		Activity main = MainActivity.instance;
		AppFlow.tap(main, R.id.main_tab_layout04);
		// Row 4 reads Off before any password is set.
		assertEquals("Off", rowFour(main));
		Activity lock = open(main);
		// A confirmation that differs is refused first, so the matching pair that follows proves
		// acceptance alone.
		enter(lock, "2468", "2460");
		assertEquals(lock.getString(R.string.sync_password_donot_match), ShadowToast.getTextOfLatestToast());
		enter(lock, "2468", "2468");
		assertEquals(lock.getString(R.string.lock_password_on_success), ShadowToast.getTextOfLatestToast());
		// A successful set finishes the lock screen.
		assertTrue(lock.isFinishing());
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming main runs its resume path, which the On check below depends on to
		// rebuild row 4's label.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		AppFlow.idle(0);
		assertEquals("On", rowFour(main));

		// With the lock on, a fresh launch lands on VerifyActivity instead of the view select
		// screen.
		Activity verify = AppFlow.launch();
		assertTrue(verify instanceof VerifyActivity);
		AppFlow.type(verify, R.id.password_activity_verify, "2468");
		AppFlow.tap(verify, R.id.ok_activity_verify);
		assertTrue(AppFlow.follow(verify) instanceof ViewSelectActivity);

		lock = open(main);
		// Turning the lock off uses only the first field, so confirm stays empty, and a wrong
		// password gives the error toast.
		enter(lock, "1357", "");
		assertEquals(lock.getString(R.string.sync_password_error), ShadowToast.getTextOfLatestToast());
		enter(lock, "2468", "");
		assertEquals(lock.getString(R.string.lock_password_off_success), ShadowToast.getTextOfLatestToast());
		// Once the lock is off, a launch reaches ViewSelectActivity directly again.
		assertTrue(AppFlow.launch() instanceof ViewSelectActivity);
	}

	private static String rowFour(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.more_listview);
		// Passing a null convertView makes the adapter build a fresh row 4, so this works whether
		// or not the list has laid out its children.
		return ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.password_more_list_item)).getText().toString();
	}

	private static Activity open(Activity main) {
		((ListView) main.findViewById(R.id.more_listview)).performItemClick(null, 4, 4);
		// The row click starts an activity, and the test follows that intent and requires a
		// PasswordActivity.
		Activity lock = AppFlow.follow(main);
		assertTrue(lock instanceof PasswordActivity);
		return lock;
	}

	/**
	 * Fills both fields and presses OK, and pressing OK is what raises the toast the caller then
	 * reads.
	 */
	private static void enter(Activity lock, String password, String confirm) {
		AppFlow.type(lock, R.id.edittext_password_activity_password, password);
		AppFlow.type(lock, R.id.edittext_confirm_activity_password, confirm);
		AppFlow.tap(lock, R.id.ok_activity_password);
	}
}
