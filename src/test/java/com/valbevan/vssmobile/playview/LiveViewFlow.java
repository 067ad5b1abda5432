package com.valbevan.vssmobile.playview;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valbevan.vssmobile.AppFlow;

/** Shared steps of the live-view tests: the live view last created, choosing channels, reading a tile. */
public abstract class LiveViewFlow {

	/** The live view last created. */
	protected RealPlayerActivity player;

	@Before
	public void setUp() {
		AppFlow.server();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof RealPlayerActivity) {
					player = (RealPlayerActivity) a;
				}
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/** Taps the given channels (0-based) of a device group, as a user does. */
	protected static void choose(ExpandableListView list, int group, int... children) {
		list.expandGroup(group);
		AppFlow.idle(0);
		for (int child : children) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		}
	}

	protected String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
