package com.valbevan.vssmobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.FavorChaDBManager;
import com.valbevan.vssmobile.db.FavorDevDBManager;
import com.valbevan.vssmobile.entity.ChaFavorNameInfo;
import com.valbevan.vssmobile.entity.DevFavorNameInfo;

/**
 * 收藏夹（首页本地视图第三页）
 * The favourite device groups, then the favourite channel groups.
 */
public class FavoriteLayout extends FrameLayout {

	private ArrayAdapter<String> m_adapter;

	public FavoriteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context);
		m_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(m_adapter);
		addView(listView);
		Common.getInstance().setFavoriteLayout(this);
	}

	public void reloadFavorListView() {
		m_adapter.clear();
		for (DevFavorNameInfo info : FavorDevDBManager.getInstance(getContext()).getDevFavorNameInfoList()) {
			m_adapter.add(info.getFavorname());
		}
		for (ChaFavorNameInfo info : FavorChaDBManager.getInstance(getContext()).getChaFavorNameInfoList()) {
			m_adapter.add(info.getFavorname());
		}
	}
}
