/*
 * Renders Event objects as alarm rows through a ViewHolder, showing read state, time, source,
 * channel, a localized alarm type and a thumbnail, and handles deleting an event. Each row's image
 * view is tagged with its download URL. The download callback looks the view up by that tag in the
 * ListView, so a row recycled for another event no longer matches and does not receive a stale
 * image. Delete, hide and share use one click listener and a tag map holding the event's keys.
 * Delete runs the remote removal in the background, then posts to EventFragment's handler and
 * removes the cached thumbnail file.
 */
package com.valbevan.vssmobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.event.EventFragment;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.media.ImageDownloader;
import com.valbevan.vssmobile.media.OnImageDownload;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.SystemUtils;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEventAdapter extends BaseAdapter {
	/**
	 * This adapter does not itself remove deleted events from this list.
	 */
	private List<Event> listEvent;
	private Context context;

	/**
	 * Used only to find a row's image view by its URL tag when a download completes.
	 */
	private ListView lv;// 查找缩略图
	private ImageDownloader imageLoader;// 下载缩略图

	public MyEventAdapter(Context context, List<Event> listEvent, ListView lv) {
		super();
		this.context = context;
		this.listEvent = listEvent;

		this.lv = lv;
		this.imageLoader = new ImageDownloader();
	}

	@Override
	public int getCount() {
		return listEvent.size();
	}

	@Override
	public Object getItem(int position) {
		return listEvent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = listEvent.get(position);

		ViewHolder viewHolder;
		// A new row stores its child views in a ViewHolder kept as the view's tag. A recycled row
		// gets them back from that tag without further lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.unreadLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_unread_message_item_layout);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.msgtext_message_item_layout);
			viewHolder.delete = (LinearLayout) convertView
					.findViewById(R.id.delete_message_item_layout);
			viewHolder.hide = (LinearLayout) convertView
					.findViewById(R.id.hide_message_item_layout);
			viewHolder.share = (LinearLayout) convertView
					.findViewById(R.id.share_message_item_layout);
			
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_message_item_layout);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.time_message_item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Status "0" shows the unread marker. INVISIBLE rather than GONE keeps the row's layout
		// the same in both cases.
		if (event.getStatus().equals("0")) {
			viewHolder.unreadLayout.setVisibility(View.VISIBLE);
		} else
			viewHolder.unreadLayout.setVisibility(View.INVISIBLE);

		// Channels are stored zero-based and shown one-based, so "0" shows as 1.
		int channel = Integer.valueOf(event.getChannel()) + 1;
		String curZoneTime = null;
		
		// Only non-MN alarm times go through time-zone conversion
		if (event.getP2PType() == Constants.P2PType_MN)
		{
			curZoneTime = event.getAlarmtime();
		}
		else
		{
			curZoneTime = TimeUtil.transTime(event.getAlarmtime());
		}
		// MN events show the device name as the source; all others show the device serial.
		if (event.getP2PType() == Constants.P2PType_MN)
		{
			viewHolder.tv_time.setText(curZoneTime + " "
					+ context.getResources().getString(R.string.message_item_from)
					+ " " + event.getDeviceName() + " "
					+ context.getResources().getString(R.string.home_chn)
					+ " " + channel);
		}
		else
		{
			viewHolder.tv_time.setText(curZoneTime + " "
				+ context.getResources().getString(R.string.message_item_from)
				+ " " + event.getDevicesn() + " "
				+ context.getResources().getString(R.string.home_chn)
				+ " " + channel);
		}

		// 类型部分国际化
		switch (Integer.valueOf(event.getAlarmtype())) {
		case 0x0000:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0000));
			break;
		case 0x0001:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0001));
			break;
		case 0x0101:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0101));
			break;
		case 0x0102:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0102));
			break;
		case 0x0103:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0103));
			break;
		case 0x0104:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0104));
			break;
		case 0x0105:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0105));
			break;
		case 0x0106:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0106));
			break;
		case 0x0107:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0107));
			break;
		case 0x0201:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0201));
			break;
		case 0x0300:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0300));
			break;
		case 0x0301:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0301));
			break;
		case 0x0302:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0302));
			break;
		case 0x0303:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0303));
			break;
		case 0x0304:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0304));
			break;
		case 0x0305:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0305));
			break;
		case 0x0306:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0306));
			break;
		case 0x0307:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0307));
			break;
		case 0x0308:
			viewHolder.textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0308));			
			break;
		default:
			break;
		}

		// The picture key ends with the index of the last image, so a medianum of 2 gives "_1".
		// With 0 the suffix is "_-1", but no download starts and the name only goes into the tag
		// map.
		int num = Integer.valueOf(event.getMedianum());
		final String pic = event.getMediakey() + "_" + (num - 1);
		String strURL = pic + event.getMediaext();

		boolean blnPICDownLoadByHttpSource = false;
		// For MN events, the media extension alone is the URL, and the flag tells the downloader
		// to use its HTTP source.
		if (event.getP2PType() == Constants.P2PType_MN) {
			blnPICDownLoadByHttpSource = true;
			strURL = event.getMediaext();
		}

		final String url = strURL;
		final String pic_local = pic.replace(":", "_") + ".png";
		// The URL tag must be set before the download starts, because the callback finds this view
		// through it. Clearing the bitmap keeps a recycled row from showing the previous event's
		// picture in the meantime.
		viewHolder.iv.setTag(url);

		viewHolder.iv.setImageBitmap(null);
		// A fresh map on every bind carries what the delete handler needs, so the listener does
		// not rely on reading the list at click time.
		Map<String, String> tag = new HashMap<String, String>();
		tag.put("devicesn", event.getDevicesn());
		tag.put("alarmtime", event.getAlarmtime());
		tag.put("position", String.valueOf(position));
		tag.put("pic_local", pic_local);
		tag.put("mediakey", event.getMediakey());
		tag.put("p2pType", "" + event.getP2PType());

		viewHolder.delete.setTag(tag);
		viewHolder.hide.setTag(tag);
		viewHolder.share.setTag(tag);

		viewHolder.delete.setOnClickListener(onClick);
		viewHolder.hide.setOnClickListener(onClick);
		viewHolder.share.setOnClickListener(onClick);

		if (num != 0) {
			imageLoader.imageDownload(url, viewHolder.iv, pic_local,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap,
								String c_url, ImageView imageView) {
							// If the row was recycled for another URL, the lookup returns null and
							// the bitmap is dropped. Once the image is set, the tag is cleared.
							ImageView iv = (ImageView) lv.findViewWithTag(c_url);
							if (iv != null && bitmap != null) {

								iv.setImageBitmap(bitmap);
								iv.setTag("");
								iv.setVisibility(View.VISIBLE);
							}

						}
					}, blnPICDownLoadByHttpSource);
		}
		return convertView;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag map comes from getView. Only the delete id is acted on; any other id falls
			// to default.
			final Map<String, String> tag = (Map<String, String>) v.getTag();

			switch (v.getId()) {
			case R.id.delete_message_item_layout:
				final String devicesn = tag.get("devicesn");
				final String alarmtime = tag.get("alarmtime");
				final int position = Integer.valueOf(tag.get("position"));

				final String pic_local = SystemUtils.getStringMapItem("pic_local", tag);
				
				// Every value is captured as a final before the task starts, because the
				// background and post-execute steps run after this click returns.
				final Dialog progressDialog = FLAlertView.createDialog(context,
						R.string.message_item_deleting);
					
				final String mediakey = SystemUtils.getStringMapItem("mediakey", tag);
				final int p2pType = SystemUtils.getStringMapItemToInt("p2pType", tag);
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected void onPreExecute() {
						progressDialog.show();
					}

					@Override
					protected Integer doInBackground(Void... params) {
						// The MN path returns the HTTP call's result code. The other path returns
						// 0 once the DynamoDB call comes back.
						if (p2pType == Constants.P2PType_MN) {
							return HttpCenter.deleteMNDeviceAlarmMessage(mediakey, "",
									Constants.MN_userid);
						} else
							DynamoDBManager.deleteItem(alarmtime, devicesn);

						return 0;
					}

					@Override
					protected void onPostExecute(Integer result) {
						progressDialog.dismiss();

						// Any non-zero result shows the failure toast and returns early, which
						// leaves the cached thumbnail in place.
						if (result != 0) {
							Toast.makeText(context, R.string.toast_delete_failed,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, R.string.toast_delete_success,
								Toast.LENGTH_SHORT).show();

						// EventFragment removes the event and its media key from its lists.
						Message msg = EventFragment.DeleteAlarmRecordHandler.obtainMessage(0);
						// The handler receives message 0 with the media key in its data bundle.
						msg.getData().putString("MNAlarmMediaKey", mediakey);
						msg.sendToTarget();
						// The cached thumbnail is deleted only after a successful delete, and only
						// if the file exists.
						String path = ThumbnailsManager
								.getThumbnailpath(pic_local);
						File file = new File(path);
						if (file.exists())
							file.delete();

					}

				}.execute();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the child views of one inflated row, so rebinding avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		LinearLayout unreadLayout;
		TextView textView;
		LinearLayout delete;
		LinearLayout hide;
		LinearLayout share;
		ImageView iv;
		TextView tv_time;
	}
}
