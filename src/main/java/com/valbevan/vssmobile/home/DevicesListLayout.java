/*
 * Shows the local devices as an expandable list whose children are channels, lets the user pick up
 * to four online channels and starts the live player with them. Pull to refresh runs
 * RefreshThread, which logs in to devices off the UI thread and then swaps the list contents on
 * the UI thread. A per-device menu overlay, opened from a group's more button, leads to modify,
 * delete, favourite, multiview, remote playback and settings. The constructor registers this view
 * with Common so that FavoriteLayout and HistoryLayout can reuse ShowRealPlayView.
 */
package com.valbevan.vssmobile.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.adapter.DeviceAdapter;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.FavorDevDBManager;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DevFavorNameInfo;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.RealPlayInfo;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.playview.ZeroPlayerActivity;
import com.valbevan.vssmobile.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地设备列表（首页本地视图第一页）
 * Devices of DeviceInfoDBManager with their channels; carts are matched by djLsh. The adapter
 * reads both lists live, so they are changed in place.
 */
public class DevicesListLayout extends FrameLayout {

	private Context m_context;
	private PullToRefreshExpandableListView m_listView;
	private DeviceAdapter m_adapter;
	private List<DeviceInfo> m_devicesList;
	/**
	 * The current selection, shared by reference with the adapter; channel numbers in it are
	 * 1-based.
	 */
	private List<DevCart> m_devCartsList = new ArrayList<DevCart>();
	private View m_menuView;
	private ListView m_menuListView;
	/**
	 * Group position of the device whose menu is open; OnGroupMoreClickListener sets it and
	 * OnClickMenuListListener reads it.
	 */
	private int m_menuIndex = 0;

	public DevicesListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_devices_list, this);

		m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
		m_adapter = new DeviceAdapter(m_devicesList, context, m_devCartsList, "0");
		m_adapter.setOnMoreClickListener(new OnGroupMoreClickListener());
		m_listView = (PullToRefreshExpandableListView) findViewById(R.id.devices_list_refreshview);
		m_listView.setAdapter(m_adapter);
		m_listView.setGroupIndicator(null);
		m_listView.setOnChildClickListener(new OnChildListener());
		m_listView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new RefreshThread().start();
			}
		});

		// Same menu as the internet list, without push: modify, delete, favor, multiview, remote,
		// setting (the order OnClickMenuListListener switches on).
		m_menuView = LayoutInflater.from(context).inflate(R.layout.layout_home_deviceslist_menu, null);
		// A tap on the overlay background, outside the menu items, closes the menu without acting.
		m_menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(m_menuView);
			}
		});
		m_menuListView = (ListView) m_menuView.findViewById(R.id.home_devslist_menu_listview);
		m_menuListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {
				context.getString(R.string.home_options_modify), context.getString(R.string.home_options_delete),
				context.getString(R.string.home_options_favor), context.getString(R.string.home_options_multiview),
				context.getString(R.string.home_options_remote), context.getString(R.string.home_options_setting) }));
		m_menuListView.setOnItemClickListener(new OnClickMenuListListener());

		findViewById(R.id.devices_list_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resultCode 1 comes back to MainActivity, which refreshes this page.
				Intent intent = new Intent(m_context, AddP2PDeviceActivity.class);
				MainActivity.instance.startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.devices_list_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, no player starts and the saved selection is left
				// untouched.
				if (m_devCartsList.size() > 0) {
					// The selection is kept in table "local" for the next start.
					RealPlayInfoDBManager.deleteLocal();
					for (DevCart devCart : m_devCartsList) {
						RealPlayInfoDBManager.updateLocal(devCart.getDeviceInfo().getDjLsh(), devCart.getChannelNum());
					}
					ShowRealPlayView(m_devCartsList);
				} else {
					Toast.makeText(m_context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
				}
			}
		});

		Common.getInstance().setDevicesListLayout(this);
	}

	public void pullToRefreshListView() {
		m_listView.pullToRefreshManually();
	}

	public void reloadDevicesListView() {
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * what 0: opens the live player with the saved local selection, which also becomes the list's
	 * selection (none when not remembered).
	 */
	public Handler ShowRealPlayViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				List<DevCart> devCartsList = new ArrayList<DevCart>();
				// Restoring needs both the setting on and at least one saved row; otherwise
				// devCartsList stays empty and the player opens with no extra.
				if (SettingDBManager.getItem().getmRealPlayInfo() == 1 && RealPlayInfoDBManager.getCursorLocal() > 0) {
					for (RealPlayInfo info : RealPlayInfoDBManager.getLocal()) {
						DeviceInfo devInfo = DeviceInfoDBManager.getItem(info.getDjLsh());
						// A saved row is used only if the device read back carries the same djLsh,
						// and at most the first 4 such rows are kept, the same limit
						// OnChildListener enforces.
						if (devInfo.getDjLsh().equals(String.valueOf(info.getDjLsh())) && devCartsList.size() < 4) {
							DevCart devCart = new DevCart();
							devCart.setDeviceInfo(devInfo);
							devCart.setChannelNum(info.getChannelNum());
							devCartsList.add(devCart);
						}
					}
					// The on-screen selection is replaced only when restoring, so with the setting
					// off it stays as it was.
					m_devCartsList.clear();
					m_devCartsList.addAll(devCartsList);
					m_adapter.notifyDataSetChanged();
				}
				ShowRealPlayView(devCartsList);
			}
		}
	};

	/**
	 * Starts the live player with these carts (the extra is left out when there are none).
	 */
	void ShowRealPlayView(List<DevCart> devCartsList) {
		Intent intent = new Intent(m_context, RealPlayerActivity.class);
		if (devCartsList.size() > 0) {
			// A new ArrayList is put in, so the extra does not share the caller's list object.
			intent.putExtra("RealPlayer_devices", new ArrayList<DevCart>(devCartsList));
		}
		m_context.startActivity(intent);
	}

	/**
	 * Logs in to a non-MN device unless it is logged in (its Zlvss device made first when there is
	 * none): its devID, or 0 when it is offline.
	 */
	public static int loginDevice(DeviceInfo devInfo) {
		Zlvss zlvss = Zlvss.getInstance();
		// A devID of 0 or below means no Zlvss device exists yet for this DeviceInfo, so one is
		// created and its id is used.
		int devID = zlvss.devmanager_get_devID_fromDeviceInfo(devInfo);
		if (devID <= 0) {
			devID = zlvss.devmanager_createDevice_deviceInfo(devInfo);
		}
		// An existing main connection counts as online without a new login; otherwise a login with
		// second argument 0 is tried, and a result above 0 counts.
		boolean online = zlvss.devmanager_isConnectMainToDevice(devID) == 1
				|| zlvss.devmanager_loginToDevice_devID(devID, 0) > 0;
		return online ? devID : 0;
	}

	/**
	 * Reads the table again and logs in to each non-MN device to store its online state.
	 */
	private class RefreshThread extends Thread {
		@Override
		public void run() {
			// Reads a fresh list so the shown list is not changed off the UI thread; the logins
			// block, which is why this runs on its own thread.
			final List<DeviceInfo> list = DeviceInfoDBManager.getDeivceInfoList();
			for (DeviceInfo devInfo : list) {
				// MN devices are skipped and keep the online value read from the table.
				if (devInfo.getP2PType() != Constants.P2PType_MN) {
					boolean online = loginDevice(devInfo) > 0;
					devInfo.setOnline(online ? "1" : "0");
					DeviceInfoDBManager.updateDeviceState(Integer.parseInt(devInfo.getDjLsh()), online ? 1 : 0);
				}
			}
			// post() moves the swap and the end of the refresh animation to the UI thread, where
			// every other change to the adapter's list also happens.
			post(new Runnable() {
				@Override
				public void run() {
					m_devicesList.clear();
					m_devicesList.addAll(list);
					m_adapter.notifyDataSetChanged();
					m_listView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Returns the index of the selected cart for this device and 1-based channel, or -1. It
	 * compares djLsh strings rather than using DevCart.equals, which compares uuids, and
	 * addLocalDevice gives no uuid to a device added by LAN address.
	 */
	private int findCart(DeviceInfo devInfo, int channelNum) {
		for (int i = 0; i < m_devCartsList.size(); i++) {
			DevCart devCart = m_devCartsList.get(i);
			if (devCart.getDeviceInfo().getDjLsh().equals(devInfo.getDjLsh()) && devCart.getChannelNum() == channelNum) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Toggles one channel (1-based) in the selection: at most 4, only of online devices.
	 */
	private class OnChildListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			DeviceInfo devInfo = m_devicesList.get(groupPosition);
			// Child positions are 0-based, so child 0 is channel 1.
			int index = findCart(devInfo, childPosition + 1);
			// Deselecting is checked first, so a channel can be removed even when 4 are selected
			// or its device has since gone offline.
			if (index >= 0) {
				m_devCartsList.remove(index);
			} else if (m_devCartsList.size() >= 4) {
				Toast.makeText(m_context, R.string.alertMsg23, Toast.LENGTH_SHORT).show();
			} else if (!"1".equals(devInfo.getOnline())) {
				Toast.makeText(m_context, R.string.toast_not_online, Toast.LENGTH_SHORT).show();
			} else {
				DevCart devCart = new DevCart();
				devCart.setDeviceInfo(devInfo);
				devCart.setChannelNum(childPosition + 1);
				m_devCartsList.add(devCart);
			}
			m_adapter.notifyDataSetChanged();
			return true;
		}
	}

	class OnGroupMoreClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The view's tag must be an Integer holding the group position; the menu is shown by
			// adding the overlay on top of this layout.
			m_menuIndex = (Integer) v.getTag();
			addView(m_menuView);
		}
	}

	/**
	 * Acts on the device at m_menuIndex, then closes the menu.
	 */
	class OnClickMenuListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The overlay is removed before acting, so it is gone even when a later step shows a
			// toast or a dialog.
			removeView(m_menuView);
			final DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
			Intent intent = new Intent();
			switch (position) {
			case 0:
				// ModifyDeviceActivity answers 1 in the local view, so MainActivity refreshes this page.
				intent.setClass(m_context, ModifyDeviceActivity.class);
				intent.putExtra("ModifyDeviceInfo", devInfo);
				MainActivity.instance.startActivityForResult(intent, 1);
				break;
			case 1:
				// Nothing is deleted until OK is pressed; devInfo is final, so the dialog callback
				// acts on the device chosen now even if m_menuIndex changes later.
				new AlertDialog.Builder(m_context).setTitle(R.string.alertTitle).setMessage(R.string.alertMsg3)
						.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteDevice(devInfo);
							}
						}).setNegativeButton(R.string.alertCancel, null).show();
				break;
			case 2:
				DevFavorNameInfo favor = new DevFavorNameInfo();
				// Only the device name is stored, and FavoriteLayout matches devices by that name
				// when the entry is tapped.
				favor.setFavorname(devInfo.getDevname());
				FavorDevDBManager.getInstance(m_context).insertfavDevname(favor);
				// Reloaded at once so the favourites page shows the new entry.
				Common.getInstance().getFavoriteLayout().reloadFavorListView();
				break;
			case 3:
				intent.setClass(m_context, ZeroPlayerActivity.class);
				intent.putExtra("ZeroDeviceInfo", devInfo);
				m_context.startActivity(intent);
				break;
			case 4:
				intent.setClass(m_context, RemotePlayerActivity.class);
				intent.putExtra("RemoteDeviceInfo", devInfo);
				m_context.startActivity(intent);
				break;
			case 5:
				// Settings open only for a device marked online, while multiview and remote
				// playback open whatever the online flag.
				if (!"1".equals(devInfo.getOnline())) {
					Toast.makeText(m_context, R.string.toast_not_online, Toast.LENGTH_SHORT).show();
					break;
				}
				intent.setClass(m_context, MyDeviceSettingActivity.class);
				intent.putExtra("SettingDeviceInfo", devInfo);
				m_context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes the device with its saved channels and drops them from the selection.
	 */
	private void deleteDevice(DeviceInfo devInfo) {
		// The device row goes first, then its rows in table "local", so its channels are no longer
		// restored or listed in history.
		DeviceInfoDBManager.deleteItem(Integer.parseInt(devInfo.getDjLsh()));
		RealPlayInfoDBManager.deleteLocal(devInfo.getDjLsh());
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = m_devCartsList.size() - 1; i >= 0; i--) {
			if (m_devCartsList.get(i).getDeviceInfo().getDjLsh().equals(devInfo.getDjLsh())) {
				m_devCartsList.remove(i);
			}
		}
		// devInfo is the object taken from this list through m_menuIndex, so this call finds and
		// removes it.
		m_devicesList.remove(devInfo);
		m_adapter.notifyDataSetChanged();
		Toast.makeText(m_context, R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
	}
}
