package com.valbevan.vssmobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.entity.RealPlayInfo;

/**
 * 历史记录（首页本地视图第二页）
 * The last watched local channels, as kept in table "local".
 */
public class HistoryLayout extends FrameLayout {

	private ArrayAdapter<String> m_adapter;

	public HistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context);
		m_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(m_adapter);
		addView(listView);
		Common.getInstance().setHistoryLayout(this);
	}

	public void reloadHistoryLayout() {
		m_adapter.clear();
		for (RealPlayInfo info : RealPlayInfoDBManager.getLocal()) {
			String name = DeviceInfoDBManager.getItem(info.getDjLsh()).getDevname();
			m_adapter.add(name + "  " + getContext().getString(R.string.home_chn) + " " + info.getChannelNum());
		}
	}
}
