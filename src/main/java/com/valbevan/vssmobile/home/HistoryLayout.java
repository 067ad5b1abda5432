/*
 * Lists the rows of table "local" as readable labels and keeps a parallel list of carts, so
 * adapter entry i is cart i. reloadHistoryLayout rebuilds both from the database, and
 * DevicesListLayout writes that table whenever its play button starts the player. The label helper
 * is shared with FavoriteLayout, which compares stored favourite names against it.
 */
package com.valbevan.vssmobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.FavorChaDBManager;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.entity.ChaFavorNameInfo;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.RealPlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录（首页本地视图第二页）
 * The last watched local channels, as kept in table "local". A tap plays the channel; a long
 * press adds it to the favourite channels.
 */
public class HistoryLayout extends FrameLayout {

	private ArrayAdapter<String> m_adapter;
	private List<DevCart> m_devCartsList = new ArrayList<DevCart>();

	public HistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context);
		m_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<DevCart> devCartsList = new ArrayList<DevCart>();
				// The single cart is played through DevicesListLayout, so Common must already hold
				// that layout.
				devCartsList.add(m_devCartsList.get(position));
				Common.getInstance().getDevicesListLayout().ShowRealPlayView(devCartsList);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The label text itself is stored as the favourite name, so FavoriteLayout finds
				// the channel again only while the device name and the label format stay the same.
				FavorChaDBManager.getInstance(getContext()).insertfavDevname(new ChaFavorNameInfo(m_adapter.getItem(position)));
				Common.getInstance().getFavoriteLayout().reloadFavorListView();
				return true;
			}
		});
		addView(listView);
		Common.getInstance().setHistoryLayout(this);
	}

	/**
	 * The name a channel has on this page and in the favourite channels.
	 */
	static String label(Context context, DeviceInfo devInfo, int channelNum) {
		// Example: device "Gate", channel 2 gives "Gate  " + home_chn + " 2", with two spaces
		// after the name; changing this format stops older favourite channels from matching.
		return devInfo.getDevname() + "  " + context.getString(R.string.home_chn) + " " + channelNum;
	}

	public void reloadHistoryLayout() {
		// Both lists are cleared together to keep positions aligned.
		m_adapter.clear();
		m_devCartsList.clear();
		for (RealPlayInfo info : RealPlayInfoDBManager.getLocal()) {
			DevCart devCart = new DevCart();
			devCart.setDeviceInfo(DeviceInfoDBManager.getItem(info.getDjLsh()));
			devCart.setChannelNum(info.getChannelNum());
			m_devCartsList.add(devCart);
			m_adapter.add(label(getContext(), devCart.getDeviceInfo(), info.getChannelNum()));
		}
	}
}
