/*
 * Backs a list view directly with the caller's int array, keeping the reference rather than a
 * copy, so changes to the array show once the list is redrawn. Item ids are the row positions.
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

/**
 * One row per channel of an alarm: the channel number and a mark that is checked when
 * channelVideo[i] is 1 (channel i+1 has alarm video).
 */
public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private int[] channelVideo;

	public ChannelAdapter(Context context, int[] channelVideo) {
		super();
		this.context = context;
		this.channelVideo = channelVideo;
	}

	@Override
	public int getCount() {
		return channelVideo.length;
	}

	@Override
	public Object getItem(int position) {
		return channelVideo[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused, and both child views are set on every call, so a
		// reused row never keeps an older channel's label or mark.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_adapter, null);

		TextView textView = (TextView) convertView.findViewById(R.id.tv_item_channel_adapter);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_item_channel_adapter);

		textView.setText(context.getString(R.string.home_chn) + " " + (position + 1));
		// Any value other than 1, such as 0 or 2, gives the unchecked image.
		imageView.setImageResource(channelVideo[position] == 1 ? R.drawable.home_channel_checked
				: R.drawable.home_channel_unchecked);
		return convertView;
	}

}
