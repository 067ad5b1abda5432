/*
 * Checks the local media screens reached from the More tab: the picture album and the video list.
 * Each is fed by files written straight into MediaManager's folders before the screen opens. The
 * setup mounts external storage and walks from the first-run screen to the media list, so each
 * test only picks row 0 (album) or row 1 (videos). Files are written before opening because a
 * screen reads its folder when it opens; one test deletes a file after that to check the stale
 * case.
 */
package com.valbevan.vssmobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.UINavigationBar;

@RunWith(AppTestRunner.class)
public class LocalMediaTest {

	private Activity media;

	/** From the first-run screen, local devices, More tab, Local media. */
	@Before
	public void openMedia() {
		// Storage is marked as mounted before any screen reads its state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppFlow.server();
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);
		Activity main = MainActivity.instance;
		AppFlow.tap(main, R.id.main_tab_layout04);
		// Row 0 of the More list is Local media.
		AppFlow.tapItem(main, R.id.more_listview, 0);
		media = AppFlow.follow(main);
	}

	private Activity open(int row) {
		AppFlow.tapItem(media, R.id.media_listview, row);
		return AppFlow.follow(media);
	}

	/**
	 * Fills a file with the given number of zero bytes; the video list judges whether a file can
	 * be played by this size.
	 */
	private static void write(String dir, String name, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[bytes]);
		out.close();
	}

	/**
	 * Presses the positive button of the latest dialog, then lets the resulting work run.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle(0);
	}

	/**
	 * Items are read as strings and matched by their ending, so the tests do not depend on list
	 * order; -1 means no match.
	 */
	private static int position(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((String) list.getItemAtPosition(i)).endsWith(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void albumShowsDeletesAndSavesPictures() throws Exception {
		// Real 8x8 PNGs, so the album has images it can decode.
		for (String name : new String[] { "20240101120000.png", "20240101120001.png" }) {
			FileOutputStream out = new FileOutputStream(new File(MediaManager.getPicturePath(), name));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Activity album = open(0);
		UINavigationBar bar = (UINavigationBar) album.findViewById(R.id.navigation_localalbum);
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.localalbum_gridview);
		assertEquals(LocalAlbumActivity.class, album.getClass());
		assertEquals(2, grid.getCount());
		// In grid mode the right button reads Delete all, and in single-picture mode it reads All.
		assertEquals("Delete all", bar.getBtn_right().getText().toString());

		int second = position(grid, "20240101120001.png");
		AppFlow.tapItem(album, R.id.localalbum_gridview, second);
		assertEquals(View.VISIBLE, album.findViewById(R.id.localalbum_gallery_view).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("All", bar.getBtn_right().getText().toString());

		AppFlow.tap(album, R.id.localalbum_savetosystem);
		assertEquals("Saved to the system gallery", ShadowToast.getTextOfLatestToast());
		// Saving inserts exactly one row into the system image store.
		assertEquals(1, shadowOf(album.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(album.getContentResolver()).getInsertStatements().get(0).getUri());

		AppFlow.tap(album, R.id.localalbum_deleteitem);
		confirm();
		// Only the other picture is left, both on disk and in the gallery.
		assertEquals(Arrays.asList("20240101120000.png"), Arrays.asList(new File(MediaManager.getPicturePath()).list()));
		assertEquals(1, ((AdapterView<?>) album.findViewById(R.id.localalbum_gallery)).getCount());

		// All returns to the grid, which now holds one picture.
		bar.getBtn_right().performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("Delete all", bar.getBtn_right().getText().toString());
		assertEquals(1, grid.getCount());
		// A second click on Delete all, once confirmed, empties the folder, and the button hides
		// when there is nothing left.
		bar.getBtn_right().performClick();
		confirm();
		assertEquals(0, new File(MediaManager.getPicturePath()).list().length);
		assertEquals(0, grid.getCount());
		assertEquals(0, ((AdapterView<?>) album.findViewById(R.id.localalbum_gallery)).getCount());
		assertEquals(View.GONE, bar.getBtn_right().getVisibility());
	}

	@Test
	public void videosAreListedPlayedAndDeleted() throws Exception {
		// 200 KB and 10 KB files: only the smaller one is refused as too small to play.
		write(MediaManager.getVideoPath(), "20240101120000.mp4", 200 * 1024);
		write(MediaManager.getVideoPath(), "20240101120001.mp4", 10 * 1024);
		Activity videos = open(1);
		ListView list = (ListView) videos.findViewById(R.id.localvideos_listview);
		assertEquals(2, list.getCount());

		AppFlow.tapItem(videos, R.id.localvideos_listview, position(list, "20240101120001.mp4"));
		assertEquals("This video file is too small to play", ShadowToast.getTextOfLatestToast());
		// No player is started for the refused file.
		assertNull(shadowOf(videos).peekNextStartedActivity());

		String big = MediaManager.getVideoPath() + "/20240101120000.mp4";
		AppFlow.tapItem(videos, R.id.localvideos_listview, position(list, "20240101120000.mp4"));
		Activity player = AppFlow.follow(videos);
		assertEquals(PlayVideoActivity.class, player.getClass());
		assertEquals(big, shadowOf((VideoView) player.findViewById(R.id.playvideo_videoview)).getVideoPath());

		int small = position(list, "20240101120001.mp4");
		// A confirmed long press deletes only that file, and the big one stays.
		list.getOnItemLongClickListener().onItemLongClick(list, null, small, small);
		confirm();
		assertEquals(1, list.getCount());
		assertTrue(new File(big).exists());

		((UINavigationBar) videos.findViewById(R.id.navigation_localvideos)).getBtn_right().performClick();
		// The right button, once confirmed, deletes every video left.
		confirm();
		assertEquals(0, list.getCount());
		assertFalse(new File(big).exists());
		assertEquals(View.GONE, ((UINavigationBar) videos.findViewById(R.id.navigation_localvideos)).getBtn_right().getVisibility());
	}

	/** J59: a fresh album whose folders are not there yet opens empty. */
	@Test
	public void freshAlbumAndVideosOpenEmpty() {
		// File.delete removes a folder only when it is empty, so this works only while nothing has
		// been written into it.
		new File(MediaManager.getPicturePath()).delete();
		new File(MediaManager.getVideoPath()).delete();
		Activity album = open(0);
		assertEquals(0, ((AdapterView<?>) album.findViewById(R.id.localalbum_gridview)).getCount());
		// With no pictures the delete-all button is hidden.
		assertEquals(View.GONE, ((UINavigationBar) album.findViewById(R.id.navigation_localalbum)).getBtn_right().getVisibility());
		Activity videos = open(1);
		assertEquals(0, ((ListView) videos.findViewById(R.id.localvideos_listview)).getCount());
	}

	/** A picture removed from storage after the album listed it opens as a blank page. */
	@Test
	public void pictureGoneSinceListingOpensBlank() throws Exception {
		write(MediaManager.getPicturePath(), "20240101120000.png", 100);
		Activity album = open(0);
		// The file is removed after the album has listed it, so the tap opens an entry with
		// nothing behind it.
		new File(MediaManager.getPicturePath(), "20240101120000.png").delete();
		AppFlow.tapItem(album, R.id.localalbum_gridview, 0);
		AdapterView<?> gallery = (AdapterView<?>) album.findViewById(R.id.localalbum_gallery);
		assertEquals(View.VISIBLE, album.findViewById(R.id.localalbum_gallery_view).getVisibility());
		// The gallery still shows one page for the missing picture.
		assertEquals(1, gallery.getChildCount());
	}

	/** J60: once the gallery's last picture is deleted, delete and save answer that there is none. */
	@Test
	public void emptiedGalleryAnswersNoPictures() throws Exception {
		write(MediaManager.getPicturePath(), "20240101120000.png", 100);
		Activity album = open(0);
		AppFlow.tapItem(album, R.id.localalbum_gridview, 0);
		AppFlow.tap(album, R.id.localalbum_deleteitem);
		confirm();
		assertEquals(0, new File(MediaManager.getPicturePath()).list().length);
		assertEquals(View.GONE, ((UINavigationBar) album.findViewById(R.id.navigation_localalbum)).getBtn_right().getVisibility());
		for (int id : new int[] { R.id.localalbum_savetosystem, R.id.localalbum_deleteitem }) {
			// Dialogs are reset on each pass, so the latest dialog is the one this tap showed.
			ShadowDialog.reset();
			AppFlow.tap(album, id);
			assertEquals("No pictures", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}
	}
}
