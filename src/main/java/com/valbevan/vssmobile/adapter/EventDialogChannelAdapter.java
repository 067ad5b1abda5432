/*
 * Renders each EventDiaLogChannel as a name plus a checkbox image whose drawable id comes from the
 * item itself. The checked state therefore changes when the caller updates the item and redraws
 * the list.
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
import com.valbevan.vssmobile.entity.EventDiaLogChannel;

import java.util.List;

/**
 * Channel rows of the event filter dialog. The list is the caller's own and is read live, because
 * EventFragment fills it after setting the adapter.
 */
public class EventDialogChannelAdapter extends BaseAdapter {
	private Context context;
	private List<EventDiaLogChannel> list;

	public EventDialogChannelAdapter(Context context, List<EventDiaLogChannel> list) {
		super();
		this.context = context;
		// After changing the list the caller must call notifyDataSetChanged so the list view picks
		// up the new count.
		this.list = list;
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_event_dialog_channel, null);

		EventDiaLogChannel channel = list.get(position);
		TextView textView = (TextView) convertView.findViewById(R.id.event_dialog_channel_name);
		ImageView checkBox = (ImageView) convertView.findViewById(R.id.event_dialog_channel_checkbox);

		textView.setText(channel.getChannelName());
		// getCheckBox supplies a drawable resource id, not a boolean, so toggling a row means
		// storing the other drawable id in its item.
		checkBox.setImageResource(channel.getCheckBox());
		return convertView;
	}

}
