/*
 * Lists today's recordings of one device and opens a tapped one in BackPlayerActivity. onCreate
 * reads the DeviceInfo extra "RemoteDeviceInfo", registers as the Zlvss listener and starts
 * SearchThread. That thread searches each channel in turn and waits for
 * devManager_didReceivedVideoFileResult to hand over the list through m_received. Each returned
 * file is appended on the UI thread to three parallel lists (m_dirList, m_channels and the
 * adapter), so one list position names the same file in all of them. OnClickListItemListener
 * relies on that match to build the player's extras.
 */
package com.valbevan.vssmobile.playview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.home.DevicesListLayout;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 远程回放：列出设备今天的录像（逐个通道搜索），点击后用 BackPlayerActivity 播放
 */
public class RemotePlayerActivity extends Activity implements DevManagerListener {

	/**
	 * Device passed in by the launching screen; its channel count bounds the search, and it goes
	 * into every DevCart sent to the player.
	 */
	private DeviceInfo m_devInfo;
	private TextView m_statusText;
	private ArrayAdapter<String> m_adapter;
	/**
	 * Files found so far, in the same order as the rows of the list view; only changed inside
	 * runnables posted to the UI thread.
	 */
	private List<DirInfo> m_dirList = new ArrayList<DirInfo>();
	/** channel (1-based) of each entry of m_dirList */
	private List<Integer> m_channels = new ArrayList<Integer>();
	/** result of the running search, set by the callback */
	private volatile ArrayList<DirInfo> m_received = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remoteplayer);

		// The key must match the one the launching screen uses; getSerializableExtra returns null
		// for a missing extra, and the title line below would then throw.
		m_devInfo = (DeviceInfo) getIntent().getSerializableExtra("RemoteDeviceInfo");
		UINavigationBar navigationBar = (UINavigationBar) findViewById(R.id.navigation_remoteplayer);
		navigationBar.setStrTitle(m_devInfo.getDevname());
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_statusText = (TextView) findViewById(R.id.remoteplayer_status);
		// The status text stays visible while the search runs; the final runnable of SearchThread
		// either hides it or replaces it with an error message.
		m_statusText.setText(R.string.HUDMsg2);
		ListView listView = (ListView) findViewById(R.id.remoteplayer_listview);
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new OnClickListItemListener());

		// Set before the search thread starts, so that the file-list callback reaches this
		// activity.
		Zlvss.getInstance().setDevManagerListener(this);
		new SearchThread().start();
	}

	/**
	 * Logs in to the device as needed, then searches today on each channel in turn, waiting up to
	 * 5 s for each list.
	 */
	private class SearchThread extends Thread {
		@Override
		public void run() {
			Zlvss zlvss = Zlvss.getInstance();
			// A result of 0 or below is read as a failed login only by the final status check,
			// which then picks the login-failed message.
			final int devID = DevicesListLayout.loginDevice(m_devInfo);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are 0-based, so 1 is added: March comes back as 2 and is sent as 3.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			// Channels run from 1 to the device's channel count, which is stored as text; a count
			// of 4 searches channels 1, 2, 3 and 4.
			for (int channel = 1; channel <= Integer.parseInt(m_devInfo.getnChnNum()); channel++) {
				// Cleared before each search, so that the wait below ends only when a reply for
				// this channel arrives.
				m_received = null;
				// The window covers the whole day, 00:00:00 to 23:59:59. A negative return is
				// taken as failure, and the channel is skipped without waiting.
				if (zlvss.playback_searchVideoFile_devID(devID, channel, year, month, day, 0, 0, 0, year, month, day, 23, 59, 59) < 0) {
					continue;
				}
				// Polls every 100 ms for at most 50 tries, about 5 s in all, and stops early once
				// the callback has stored a list.
				for (int tryCount = 0; tryCount < 50 && m_received == null; tryCount++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt only cuts one sleep short; the try count still advances.
						e.printStackTrace();
					}
				}
				// Copied into finals for the runnable. A null here, after a timeout, adds nothing
				// for this channel.
				final ArrayList<DirInfo> list = m_received;
				final int chn = channel;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; list != null && i < list.size(); i++) {
							DirInfo dir = list.get(i);
							// The three appends stay together, so a position in m_dirList,
							// m_channels and the adapter always refers to the same file.
							m_dirList.add(dir);
							m_channels.add(chn);
							// Row text: for channel 2 and a file from 8:05:09 to 9:00:00 it is the
							// channel label, then "2  08:05:09 - 09:00:00".
							m_adapter.add(String.format("%s %d  %02d:%02d:%02d - %02d:%02d:%02d", getString(R.string.home_chn), chn,
									dir.getDirStartTime_hour(), dir.getDirStartTime_minute(), dir.getDirStartTime_second(),
									dir.getDirEndTime_hour(), dir.getDirEndTime_minute(), dir.getDirEndTime_second()));
						}
					}
				});
			}
			// Posted after every channel's runnable, so the UI queue runs it last and it sees the
			// complete list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any file found hides the status. With no files, a failed login and an empty
					// search get different messages.
					if (m_dirList.size() > 0) {
						m_statusText.setVisibility(View.GONE);
					} else if (devID <= 0) {
						m_statusText.setText(R.string.playerview_detailtext_loginFailed);
					} else {
						m_statusText.setText(R.string.alertMsg25);
					}
				}
			});
		}
	}

	/**
	 * Opens the file in the player, as PlaybackFragment does; the player gets no shared list and
	 * plays this file alone.
	 */
	class OnClickListItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			DevCart devCart = new DevCart();
			devCart.setDeviceInfo(m_devInfo);
			// The position indexes m_channels and m_dirList in the same order as the adapter rows.
			devCart.setChannelNum(m_channels.get(position));
			Bundle bundle = new Bundle();
			bundle.putSerializable("DevCart", devCart);
			bundle.putSerializable("DirInfo", m_dirList.get(position));
			// The chosen file is the only one passed, so its index is 0.
			bundle.putInt("FileIndex", 0);
			bundle.putBoolean("subAbility", false);
			Common.getInstance().setDirList(null);
			Intent intent = new Intent(RemotePlayerActivity.this, BackPlayerActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * This callback may run on a different thread from SearchThread; because m_received is
	 * volatile, the store is visible to that thread's polling loop.
	 */
	public void devManager_didReceivedVideoFileResult(int devID, ArrayList<DirInfo> arrayList) {
		m_received = arrayList;
	}

	/**
	 * The other listener callbacks are not needed by this screen and do nothing.
	 */
	public void devManager_didReceivedVideoData(int devID, int num, byte[] data, int len, int width, int height, int isP2P, int proxy, int bWidth, long dataFlow, int codectype) {
	}

	public void devManager_didReceivedAudioData(int devID, int ch2, byte[] aaData, int aaDataLen, int aaDataRate) {
	}

	public void devManager_didReceivedAlarmInfo(int devID, int alarmType, byte[] alarmdata, int dataLen) {
	}

	public void devManager_didReceivedVideoFileData(int devID, byte[] data, int len, int width, int height, double percent, int codectype) {
	}

	public void devManager_didReceivedAudioFileData(int devID, byte[] aaData, int aaDataLen, int aaDataRate) {
	}

	public void devManager_didReceivedRecordData(int devID, int num, byte[] data, int len, int width, int height, int rate) {
	}

	public void devManager_didReceivedVoiceTalkData(int devID, byte[] audioTalkData, int audioTalkDataLen, int audioDataRate) {
	}

	public void devManager_didReceivedVideoDownData(int devID, byte[] data, int len, int width, int height, int rate, double percent) {
	}
}
