/*
 * Tests how SplashActivity routes at start. With no stored account it goes to the view-select
 * screen. With the app lock on it goes through VerifyActivity and then on to view-select or
 * MainActivity, depending on the account. After an upgrade it shows LaunchActivity once.
 * noAccount() deletes stored account 1 before each test, so every test begins from a first run.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.utils.Profile;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	@Before
	public void noAccount() {
		LoginDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteAccount(1);
	}

	@Test
	public void withoutAccountTheSplashRoutesToViewSelect() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of the app's clock are enough for the splash to start its next screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(ViewSelectActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** Lock on: VerifyActivity refuses an empty or wrong password, then routes on the account; lock off goes to Main. */
	@Test
	public void theAppLockAsksForItsPasswordBeforeRouting() {
		AppFlow.server();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The lock settings are written after the splash is created but before follow runs its
		// looper, and the routing still sees them.
		Profile profile = Profile.getInstance(splash);
		profile.setIsPasswordOn(true);
		profile.setLockPassword("2468");
		profile.flush();
		Activity verify = AppFlow.follow(splash);
		assertTrue(verify instanceof VerifyActivity);
		// Tapping OK with the field empty gives the "password null" toast.
		AppFlow.tap(verify, R.id.ok_activity_verify);
		assertEquals(verify.getString(R.string.lock_password_null), ShadowToast.getTextOfLatestToast());
		AppFlow.type(verify, R.id.password_activity_verify, "1357");
		AppFlow.tap(verify, R.id.ok_activity_verify);
		assertEquals(verify.getString(R.string.sync_password_error), ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the verify screen open.
		assertFalse(verify.isFinishing());
		AppFlow.type(verify, R.id.password_activity_verify, "2468");
		AppFlow.tap(verify, R.id.ok_activity_verify);
		// The correct password, with no stored account, leads to view-select.
		assertTrue(AppFlow.follow(verify) instanceof ViewSelectActivity);

		// Once an account is stored, a new launch with the lock still on stops at verify and then
		// goes on to MainActivity.
		LoginDBManager.getInstance(verify).updateAccount("alice", "secret1");
		verify = AppFlow.launch();
		AppFlow.type(verify, R.id.password_activity_verify, "2468");
		AppFlow.tap(verify, R.id.ok_activity_verify);
		assertTrue(AppFlow.follow(verify) instanceof MainActivity);

		// Turning the lock off through the same Profile object sends a launch straight to
		// MainActivity.
		profile.setIsPasswordOn(false);
		profile.flush();
		assertTrue(AppFlow.launch() instanceof MainActivity);
	}

	/** The first start after an upgrade shows LaunchActivity once; with the lock on, its Start asks for the password. */
	@Test
	public void anUpgradeShowsLaunchOnceAndKeepsTheLock() {
		// A first launch with no account and no lock ends on view-select.
		assertTrue(AppFlow.launch() instanceof ViewSelectActivity);
		Application app = RuntimeEnvironment.getApplication();
		// Raising the package's versionCode to 2 makes the next start count as the first start
		// after an upgrade.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Profile profile = Profile.getInstance(app);
		profile.setIsPasswordOn(true);
		profile.setLockPassword("2468");
		profile.flush();
		Activity launch = AppFlow.launch();
		assertTrue(launch instanceof LaunchActivity);
		AppFlow.tap(launch, R.id.start_activity_launch);
		assertTrue(AppFlow.follow(launch) instanceof VerifyActivity);
		// A further launch skips LaunchActivity and asks for the password straight away.
		assertTrue(AppFlow.launch() instanceof VerifyActivity);
	}
}
