package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.entity.RegisterUser;
import com.valbevan.vssmobile.http.HttpCenter;

/**
 * Test helper that does what a user does: starts the program from SplashActivity, follows the screens
 * it opens, types and taps, and waits for the app's worker threads, against the stand-in server.
 */
public final class AppFlow {

	private AppFlow() {
	}

	/** Starts the stand-in server (once per JVM) with no state. */
	public static void server() {
		try {
			server.StandInServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.StandInServer.reset();
	}

	/** An account on the servers, made through the app's own sign-up call. */
	public static void account(String loginname, String password) {
		RegisterUser user = new RegisterUser();
		user.setLoginname(loginname);
		user.setPassword(password);
		user.setEmail(loginname + "@mail.example");
		user.setCaptcha("KAPTCHA_SESSION_KEY");
		HttpCenter.registerUser(user);
	}

	/** Launches the program as the launcher does and returns the screen it settles on. */
	public static Activity launch() {
		// A mounted card, as on a phone: the app's media folders then live in the test's own storage.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Robolectric's native graphics look up their java.nio classes once, on first use, and abort the JVM
		// when that first use is on a worker thread (the app decodes pictures on worker threads): use them here.
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(java.nio.IntBuffer.allocate(1));
		return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** Lets the looper run, then opens each screen that the given one starts, and returns the last. */
	public static Activity follow(Activity activity) {
		for (int i = 0; i < 10; i++) {
			idle(2500);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				return activity;
			}
			activity = open(next);
		}
		return activity;
	}

	/** Opens the screen an intent names, as the system would. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Signs in from the first-run screen through CloudviewActivity and returns MainActivity (which, in the
	 * internet view, also opens the live view at each start, as HomeFragment is written).
	 */
	public static Activity signIn(String loginname, String password) {
		Activity select = launch();
		tap(select, R.id.cloud_activity_viewselect);
		Activity cloud = follow(select);
		type(cloud, R.id.loginname_activity_cloudview, loginname);
		type(cloud, R.id.password_activity_cloudview, password);
		tap(cloud, R.id.login_activity_cloudview);
		waitUntil(() -> shadowOf(cloud).peekNextStartedActivity() != null, 20000);
		follow(cloud);
		return MainActivity.instance;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle(0);
	}

	/** Runs the main looper for the given time of the app's clock. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits (real time) for the app's worker threads, running the main looper, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle(0);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The window's part for a SurfaceView (under Robolectric no surface comes by itself): gives it a
	 * surface of the given size, and returns the picture that what the app draws on it lands in.
	 */
	public static Bitmap surface(SurfaceView view, int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = new org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder() {
			public Canvas lockCanvas() {
				return new Canvas(picture);
			}
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, width, height);
			}
		};
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
		return picture;
	}

	/** Taps the row at the given position of a list (or grid, gallery) on the screen. */
	public static void tapItem(Activity activity, int id, int position) {
		shadowOf((android.widget.AdapterView<?>) activity.findViewById(id)).performItemClick(position);
		idle(0);
	}

	/** Waits (real time) until the latest toast shows the given text. */
	public static void waitForToast(String text) {
		try {
			waitUntil(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000);
		} catch (AssertionError e) {
			throw new AssertionError("expected toast \"" + text + "\", saw \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
		}
	}
}
