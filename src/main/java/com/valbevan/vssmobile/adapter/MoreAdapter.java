/*
 * Binds a list of icon-and-label maps to menu rows and reuses recycled row views. Only the row at
 * position 4 shows an extra On or Off label, chosen by the flag given to the constructor. Nothing
 * here changes that flag afterwards, so showing another state needs a new adapter.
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

public class MoreAdapter extends BaseAdapter {
	private List<Map<String, Object>> listMap;
	private Context context;
	private boolean isOpen;

	public MoreAdapter(Context context, List<Map<String, Object>> listMap,
			boolean isOpen) {
		super();
		this.context = context;
		this.listMap = listMap;
		this.isOpen = isOpen;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		Map<String, Object> map = listMap.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.more_list_item, null);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.iv_more_list_item);
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_more_list_item);

		TextView tv_password = (TextView) convertView
				.findViewById(R.id.password_more_list_item);

		// A recycled view may come from the position-4 row, so every other row hides the label
		// explicitly.
		if (position == 4) {
			tv_password.setVisibility(View.VISIBLE);
			if (isOpen) {
				tv_password.setText("On");
			} else {
				tv_password.setText("Off");
			}
		} else {
			tv_password.setVisibility(View.GONE);
		}

		// "image" must hold an Integer resource id and "text" a String. A value of another type
		// throws ClassCastException.
		imageView.setImageResource((Integer) map.get("image"));
		textView.setText((String) map.get("text"));
		return convertView;
	}

}
