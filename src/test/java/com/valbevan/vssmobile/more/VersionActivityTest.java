/*
 * Checks that the version screen shows the P2P server named by the zlvss.p2pserver property. The
 * test goes from the launch screen into the local view, then to the More tab and row 3, and reads
 * the address line.
 */
package com.valbevan.vssmobile.more;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;

@RunWith(AppTestRunner.class)
public class VersionActivityTest {

	@Test
	public void versionShowsTheP2PServer() {
		// The property is set before AppFlow.server() and the launch, so it is in place when the
		// app starts.
		System.setProperty("zlvss.p2pserver", "10.1.2.3");
		AppFlow.server();
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);
		AppFlow.tap(MainActivity.instance, R.id.main_tab_layout04);
		AppFlow.tapItem(MainActivity.instance, R.id.more_listview, 3);
		Activity version = AppFlow.follow(MainActivity.instance);
		assertEquals(VersionActivity.class, version.getClass());
		assertEquals("P2P server: 10.1.2.3",
				((TextView) version.findViewById(R.id.tv_p2padd_version_activity)).getText().toString());
	}
}
