/*
 * Launches the app from SplashActivity and steps through up to ten screens, running the looper for
 * three seconds before each check for a newly started activity. It then prints the name of the
 * screen that shows, the texts of its visible views, and the path of a PNG screenshot of its decor
 * view. Native graphics mode makes draw() render real pixels into the bitmap.
 */
package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start example: does the host's part and no more. It starts the stand-in server, launches
 * SplashActivity under Robolectric, lets its looper run, follows each activity it starts, prints
 * which screen shows and what it shows, and saves a screenshot to target/start.png.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Starts the server without resetting it, so any state left from earlier use in this JVM
		// remains.
		server.StandInServer.start();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Stops once a screen starts nothing else during its three seconds, or after ten hops.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			activity = controller.setup().get();
		}
		// One more second lets the last screen settle before it is read and drawn.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("Showing: " + activity.getClass().getSimpleName());
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("It shows:" + texts);
		View root = activity.getWindow().getDecorView();
		// Math.max keeps both sizes at least 1, since a decor view that is not laid out reports 0
		// and createBitmap refuses 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first, skipping every view that is not VISIBLE along with its
	 * children, and appends each non-empty TextView text as " [text]".
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
