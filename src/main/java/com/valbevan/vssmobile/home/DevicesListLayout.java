package com.valbevan.vssmobile.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.RealPlayInfo;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地设备列表（首页本地视图第一页）
 * Devices of DeviceInfoDBManager with their channels; carts are matched by djLsh.
 */
public class DevicesListLayout extends FrameLayout {

	private Context m_context;
	private PullToRefreshExpandableListView m_listView;
	private ExpandableListViewAdapter m_adapter;
	private List<DeviceInfo> m_devicesList;
	private List<DevCart> m_devCartsList = new ArrayList<DevCart>();

	public DevicesListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_devices_list, this);

		m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
		m_adapter = new ExpandableListViewAdapter();
		m_listView = (PullToRefreshExpandableListView) findViewById(R.id.devices_list_refreshview);
		m_listView.setAdapter(m_adapter);
		m_listView.setGroupIndicator(null);
		m_listView.setOnChildClickListener(new OnChildListener());
		m_listView.setOnItemLongClickListener(new OnDeleteListener());
		m_listView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new RefreshThread().start();
			}
		});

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
	 * what 0: opens the live player with the saved local selection (none when not remembered).
	 */
	public Handler ShowRealPlayViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				List<DevCart> devCartsList = new ArrayList<DevCart>();
				if (SettingDBManager.getItem().getmRealPlayInfo() == 1) {
					for (RealPlayInfo info : RealPlayInfoDBManager.getLocal()) {
						for (DeviceInfo devInfo : m_devicesList) {
							if (devInfo.getDjLsh().equals(String.valueOf(info.getDjLsh())) && devCartsList.size() < 4) {
								DevCart devCart = new DevCart();
								devCart.setDeviceInfo(devInfo);
								devCart.setChannelNum(info.getChannelNum());
								devCartsList.add(devCart);
							}
						}
					}
					m_devCartsList = devCartsList;
				}
				ShowRealPlayView(devCartsList);
			}
		}
	};

	private void ShowRealPlayView(List<DevCart> devCartsList) {
		Intent intent = new Intent(m_context, RealPlayerActivity.class);
		if (devCartsList.size() > 0) {
			intent.putExtra("RealPlayer_devices", new ArrayList<DevCart>(devCartsList));
		}
		m_context.startActivity(intent);
	}

	/**
	 * Reads the table again and logs in to each non-MN device to store its online state.
	 */
	private class RefreshThread extends Thread {
		@Override
		public void run() {
			Zlvss zlvss = Zlvss.getInstance();
			final List<DeviceInfo> list = DeviceInfoDBManager.getDeivceInfoList();
			for (DeviceInfo devInfo : list) {
				if (devInfo.getP2PType() != Constants.P2PType_MN) {
					int devID = zlvss.devmanager_get_devID_fromDeviceInfo(devInfo);
					if (devID <= 0) {
						devID = zlvss.devmanager_createDevice_deviceInfo(devInfo);
					}
					boolean online = zlvss.devmanager_isConnectMainToDevice(devID) == 1
							|| zlvss.devmanager_loginToDevice_devID(devID, 0) > 0;
					devInfo.setOnline(online ? "1" : "0");
					DeviceInfoDBManager.updateDeviceState(Integer.parseInt(devInfo.getDjLsh()), online ? 1 : 0);
				}
			}
			post(new Runnable() {
				@Override
				public void run() {
					m_devicesList = list;
					m_adapter.notifyDataSetChanged();
					m_listView.onRefreshComplete();
				}
			});
		}
	}

	private int findCart(DeviceInfo devInfo, int channelNum) {
		for (int i = 0; i < m_devCartsList.size(); i++) {
			DevCart devCart = m_devCartsList.get(i);
			if (devCart.getDeviceInfo().getDjLsh().equals(devInfo.getDjLsh()) && devCart.getChannelNum() == channelNum) {
				return i;
			}
		}
		return -1;
	}

	private class ExpandableListViewAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return m_devicesList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return Integer.parseInt(m_devicesList.get(groupPosition).getnChnNum());
		}

		@Override
		public Object getGroup(int groupPosition) {
			return m_devicesList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_cell, null);
			DeviceInfo devInfo = m_devicesList.get(groupPosition);
			boolean ipc = "1".equals(devInfo.getnChnNum());
			ImageView img = (ImageView) view.findViewById(R.id.home_devslist_cell_img);
			if ("1".equals(devInfo.getOnline())) {
				img.setImageResource(ipc ? R.drawable.home_ipc_online : R.drawable.home_dvr_online);
			} else {
				img.setImageResource(ipc ? R.drawable.home_ipc_offline : R.drawable.home_dvr_offline);
			}
			((TextView) view.findViewById(R.id.home_devslist_cell_txtlabel)).setText(devInfo.getDevname());
			view.findViewById(R.id.home_devslist_cell_detaillabel).setVisibility(View.GONE);
			// No device menu on this page; a long press deletes the device.
			view.findViewById(R.id.home_devslist_cell_morelayout).setVisibility(View.GONE);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_channels_cell, null);
			((TextView) view.findViewById(R.id.home_devslist_channel_cell_txtlabel)).setText(m_context.getString(R.string.home_chn) + " " + (childPosition + 1));
			boolean selected = findCart(m_devicesList.get(groupPosition), childPosition + 1) >= 0;
			((ImageView) view.findViewById(R.id.home_devslist_channel_cell_select_img)).setImageResource(selected ? R.drawable.home_channel_checked : R.drawable.home_channel_unchecked);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Toggles one channel (1-based) in the selection: at most 4, only of online devices.
	 */
	private class OnChildListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			DeviceInfo devInfo = m_devicesList.get(groupPosition);
			int index = findCart(devInfo, childPosition + 1);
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

	/**
	 * Long press on a device row asks, then deletes it with its saved channels.
	 */
	private class OnDeleteListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			long packed = m_listView.getExpandableListPosition(position);
			if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				return false;
			}
			final DeviceInfo devInfo = m_devicesList.get(ExpandableListView.getPackedPositionGroup(packed));
			new AlertDialog.Builder(m_context).setTitle(R.string.alertTitle).setMessage(R.string.alertMsg3)
					.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DeviceInfoDBManager.deleteItem(Integer.parseInt(devInfo.getDjLsh()));
							RealPlayInfoDBManager.deleteLocal(devInfo.getDjLsh());
							for (int i = m_devCartsList.size() - 1; i >= 0; i--) {
								if (m_devCartsList.get(i).getDeviceInfo().getDjLsh().equals(devInfo.getDjLsh())) {
									m_devCartsList.remove(i);
								}
							}
							m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
							m_adapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.alertCancel, null).show();
			return true;
		}
	}
}
