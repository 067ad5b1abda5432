/*
 * Shows one icon and label per map, in list order. getItem returns the map itself, so a click
 * handler can read the same keys, and item ids are the positions.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the device "more" menu. Each map needs a String "option_name" and an Integer
 * "option_pic" drawable id. The mode is not used (the only caller passes 2).
 */
public class MenuAdapter extends BaseAdapter {
	private List<Map<String, Object>> listMap;
	private Context context;

	public MenuAdapter(List<Map<String, Object>> listMap, Context context, int mode) {
		super();
		this.listMap = listMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);

		Map<String, Object> map = listMap.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_item_menu);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_item_menu);

		// The cast unboxes the Integer: a missing "option_pic" key gives null and a
		// NullPointerException, and a non-Integer value gives a ClassCastException.
		imageView.setImageResource((Integer) map.get("option_pic"));
		// A missing "option_name" gives null text, which TextView shows as empty.
		textView.setText((String) map.get("option_name"));
		return convertView;
	}

}
