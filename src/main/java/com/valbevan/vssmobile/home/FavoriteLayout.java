/*
 * Builds one flat list of names from two favourite tables, device entries first and channel
 * entries after, and keeps both row lists so that a list position maps back to its table row. A
 * tap rebuilds the channels to play by scanning all local devices and matching names, then hands
 * them to DevicesListLayout.ShowRealPlayView. A long press deletes the row and reloads the list.
 * Other pages call reloadFavorListView after they add entries.
 */
package com.valbevan.vssmobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.FavorChaDBManager;
import com.valbevan.vssmobile.db.FavorDevDBManager;
import com.valbevan.vssmobile.entity.ChaFavorNameInfo;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DevFavorNameInfo;
import com.valbevan.vssmobile.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹（首页本地视图第三页）
 * The favourite devices (by device name, added from the device menu), then the favourite channels
 * (by their history name, added from the history page). A tap plays the local device's first 4
 * channels or the channel; a long press removes the entry.
 */
public class FavoriteLayout extends FrameLayout {

	private ArrayAdapter<String> m_adapter;
	private List<DevFavorNameInfo> m_devFavorList = new ArrayList<DevFavorNameInfo>();
	private List<ChaFavorNameInfo> m_chaFavorList = new ArrayList<ChaFavorNameInfo>();

	public FavoriteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context);
		m_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<DevCart> devCartsList = new ArrayList<DevCart>();
				String name = m_adapter.getItem(position);
				// For a device entry, every device with that name adds channels 1, 2, and so on
				// until 4 are collected in total; for a channel entry, a channel matches when its
				// HistoryLayout label equals the stored name. Example: two devices both named
				// "Gate" with 4 channels each give only the first device's 4 channels.
				for (DeviceInfo devInfo : DeviceInfoDBManager.getDeivceInfoList()) {
					for (int i = 1; i <= Integer.parseInt(devInfo.getnChnNum()) && devCartsList.size() < 4; i++) {
						// Positions below the device count are device entries, because
						// reloadFavorListView adds those first.
						if (position < m_devFavorList.size() ? name.equals(devInfo.getDevname())
								: name.equals(HistoryLayout.label(getContext(), devInfo, i))) {
							DevCart devCart = new DevCart();
							devCart.setDeviceInfo(devInfo);
							devCart.setChannelNum(i);
							devCartsList.add(devCart);
						}
					}
				}
				if (devCartsList.size() > 0) {
					Common.getInstance().getDevicesListLayout().ShowRealPlayView(devCartsList);
				} else {
					Toast.makeText(getContext(), R.string.favor_no_device, Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with 2 device favourites, position 3 is channel favourite 3 - 2 = 1.
				if (position < m_devFavorList.size()) {
					FavorDevDBManager.getInstance(getContext()).deleteDevFavor(m_devFavorList.get(position).getId());
				} else {
					FavorChaDBManager.getInstance(getContext()).deleteChaFavor(m_chaFavorList.get(position - m_devFavorList.size()).getId());
				}
				reloadFavorListView();
				Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		addView(listView);
		Common.getInstance().setFavoriteLayout(this);
	}

	public void reloadFavorListView() {
		// The row lists are replaced together with the adapter's strings, so positions keep
		// mapping to the right rows.
		m_adapter.clear();
		m_devFavorList = FavorDevDBManager.getInstance(getContext()).getDevFavorNameInfoList();
		m_chaFavorList = FavorChaDBManager.getInstance(getContext()).getChaFavorNameInfoList();
		for (DevFavorNameInfo info : m_devFavorList) {
			m_adapter.add(info.getFavorname());
		}
		for (ChaFavorNameInfo info : m_chaFavorList) {
			m_adapter.add(info.getFavorname());
		}
	}
}
