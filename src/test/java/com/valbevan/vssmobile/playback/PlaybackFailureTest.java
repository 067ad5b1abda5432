package com.valbevan.vssmobile.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;

/** MN failures: a device the network no longer reaches, for the player and for a search; a day with nothing. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackFailureTest {

	@Test
	public void mnUnreachableDeviceShowsTheFailure() throws Exception {
		Activity main = PlaybackFragmentTest.signInAndSearch("MN0002");
		ListView list = (ListView) main.findViewById(R.id.playback_search_listview);
		shadows.ShadowSDK.unreachable.put("MN0002", -11);
		try {
			// The link fails on each try: after the third the player shows it and offers a retry.
			Activity player = PlaybackFragmentTest.openRow(main, list, 0);
			View refresh = player.findViewById(R.id.backplayer_refresh);
			AppFlow.waitUntil(() -> ((View) refresh.getParent()).getVisibility() == View.VISIBLE, 5000);
			assertEquals(View.GONE, player.findViewById(R.id.backplayer_progress).getVisibility());
			assertEquals("Opening the channel failed", ((TextView) player.findViewById(R.id.backplayer_detailtext)).getText().toString());
			// Reached again, the retry hides the failure and connects.
			shadows.ShadowSDK.unreachable.clear();
			refresh.performClick();
			AppFlow.waitUntil(() -> ((View) refresh.getParent()).getVisibility() == View.GONE, 5000);
			assertEquals(View.GONE, player.findViewById(R.id.backplayer_detailtext).getVisibility());
			shadows.ShadowSDK.unreachable.put("MN0002", -11);
			player.finish();

			// A search the device never answers ends after 10 s with the failure alert.
			AppFlow.tap(main, R.id.playback_search_btn_text);
			Dialog searching = ShadowDialog.getLatestDialog();
			AppFlow.waitUntil(() -> "Searching recordings failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000);
			assertFalse(searching.isShowing());
		} finally {
			shadows.ShadowSDK.unreachable.clear();
		}
		PlaybackFragmentTest.searchEmptyDay(main);
	}
}
