/*
 * Lists the videos from MediaManager.getVideosList() and lets the user play them, delete one or
 * delete all. A tap opens PlayVideoActivity with the path in the "Path" extra when the file is
 * large enough. A long press asks before deleting that one video, and the right navigation button
 * asks before deleting every video. After each deletion the adapter reloads its snapshot, the
 * right button is hidden once the list is empty, and the list view is notified.
 */
package com.valbevan.vssmobile.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.utils.SystemUtils;

import java.util.List;

public class LocalVideosActivity extends Activity {

	private UINavigationBar m_navigationBar = null;
	ListView m_list = null;
	ListViewAdapter m_listAdapter = null;
	/**
	 * The activity itself, kept so the item click listener can show its toast.
	 */
	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_localvideos);

		m_navigationBar = (UINavigationBar) this
				.findViewById(R.id.navigation_localvideos);
		m_list = (ListView) this.findViewById(R.id.localvideos_listview);

		m_navigationBar.getBtn_left().setOnClickListener(
				new NavigationClickListener());
		m_navigationBar.getBtn_right().setOnClickListener(
				new NavigationClickListener());

		// The adapter loads its list in the constructor, so its count is ready before it is
		// attached to the list view.
		m_listAdapter = new ListViewAdapter(this);
		if (m_listAdapter.getCount() > 0) {
			m_navigationBar.getBtn_right().setVisibility(View.VISIBLE);
		} else {
			m_navigationBar.getBtn_right().setVisibility(View.GONE);
		}

		m_list.setAdapter(m_listAdapter);
		m_list.setOnItemClickListener(new OnListItemClickListener());
		m_list.setOnItemLongClickListener(new OnListItemLongClickListener());
	}

	class ListViewAdapter extends BaseAdapter {

		List<String> list = null;
		Context context = null;

		public ListViewAdapter(Context context) {
			this.context = context;
			this.reloadVideosList();
		}

		public void reloadVideosList() {
			list = MediaManager.getVideosList();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is inflated on every call; convertView is not reused.
			View contentView = LayoutInflater.from(this.context).inflate(
					R.layout.cell_singleline_textview, null);

			TextView textView = (TextView) contentView
					.findViewById(R.id.cell_singleline_textview);
			// For a 40-character path, substring(22, 40) keeps the last 18 characters. The text
			// assumes every path is at least that long.
			String string = list.get(position);
			// Show only the trailing 18 characters of the path
			textView.setText(string.substring(string.length() - 18,
					string.length()));

			return contentView;
		}

	}

	private class NavigationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tag 1 closes the screen and tag 2 offers delete-all; other tags do nothing.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 1:
				finish();
				break;
			case 2:
				// The list is captured when the button is pressed, so the dialog deletes exactly
				// those paths.
				final List<String> list = MediaManager.getVideosList();
				AlertDialog alert = new AlertDialog.Builder(
						LocalVideosActivity.this)
						.setTitle(R.string.alertTitle)
						.setMessage(
								getResources().getString(R.string.alertMsg46))
						.setPositiveButton(R.string.alertOK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										for (String path : list) {
											MediaManager.deleteVideo(path);
										}
										m_listAdapter.reloadVideosList();

										if (m_listAdapter.getCount() > 0) {
											m_navigationBar.getBtn_right()
													.setVisibility(
															View.VISIBLE);
										} else {
											m_navigationBar.getBtn_right()
													.setVisibility(
															View.GONE);
										}

										m_listAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(R.string.alertCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				// Touching outside the dialog dismisses it without deleting anything.
				alert.setCanceledOnTouchOutside(true);
				alert.show();
				break;
			default:
				break;
			}
		}
	}

	class OnListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// position indexes a newly fetched list, so it names the tapped row only while
			// MediaManager returns the same order the adapter holds.
			List<String> list = MediaManager.getVideosList();
			String path = list.get(position);

			// Only files larger than 100 KB are played
			if (SystemUtils.getFileSize(path) > 100L* 1024) {
				Intent intent = new Intent(LocalVideosActivity.this,
						PlayVideoActivity.class);
				intent.putExtra("Path", path);
				startActivity(intent);
			}else{
				// Files of 102400 bytes or fewer, for example exactly 100 KB, only get this toast.
				Toast.makeText(context, R.string.playerview_player_videoFileSizeSmall, Toast.LENGTH_SHORT).show();
			}

		}
	}

	class OnListItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			List<String> list = MediaManager.getVideosList();
			// The path is fixed here, so the dialog deletes the pressed row even if the list
			// changes while it is open.
			final String path = list.get(position);
			final AlertDialog alert;
			alert = new AlertDialog.Builder(LocalVideosActivity.this)
					.setTitle(R.string.alertTitle)
					.setMessage(R.string.alertMsg45)
					.setPositiveButton(R.string.alertOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									MediaManager.deleteVideo(path);
									m_listAdapter.reloadVideosList();

									if (m_listAdapter.getCount() > 0) {
										m_navigationBar.getBtn_right()
												.setVisibility(View.VISIBLE);
									} else {
										m_navigationBar.getBtn_right()
												.setVisibility(View.GONE);
									}

									m_listAdapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(R.string.alertCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();

			// Returning true consumes the long press, so an ordinary click is not also delivered.
			return true;
		}
	}

}
