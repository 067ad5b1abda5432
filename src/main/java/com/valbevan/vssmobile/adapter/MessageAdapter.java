/*
 * Renders stored alarm messages, each a string map, as list rows and lets a row delete its
 * message. getView splits the row's "mediakey" into source, channel, alarm type and time, and maps
 * the type code to a localized string. It shows a thumbnail from the local cache, or fetches it in
 * the background through S3 and then caches it. One delete listener serves every row: it finds the
 * row by the position stored in the button's tag, removes the database record and the list entry,
 * and broadcasts when the list becomes empty.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.MessageDBManager;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.s3.S3;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Each map needs "mediakey", "num" and "_id". "extend" is appended to the remote key when a
	 * thumbnail is fetched. Deletions change this list in place.
	 */
	private List<Map<String, String>> msg;
	private Context context;

	public MessageAdapter(List<Map<String, String>> msg, Context context) {
		super();
		this.msg = msg;
		this.context = context;
	}

	@Override
	public int getCount() {
		return msg.size();
	}

	@Override
	public Object getItem(int position) {
		return msg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = msg.get(position);

		// convertView is ignored, so every call inflates a fresh row and nothing from an earlier
		// row carries over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_item_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.msgtext_message_item_layout);
		TextView tvTime = (TextView) view
				.findViewById(R.id.time_message_item_layout);

		final ImageView iv = (ImageView) view
				.findViewById(R.id.iv_message_item_layout);

		LinearLayout delete = (LinearLayout) view
				.findViewById(R.id.delete_message_item_layout);

		// The tag holds the position at bind time. The click listener reads it back to find both
		// the list entry and its database id.
		delete.setTag(position);

		delete.setOnClickListener(onClick);

		// 时间，来源第几个设备 第几通道部分
		String[] parts = map.get("mediakey").split("_");
		// The key is split on "_" and needs at least four
		// parts: index 0 is shown after "from", 1 is a zero-based channel shown one-based (for
		// example "0" shows 1), 2 is the alarm type and 3 is the time.
		int channel = Integer.valueOf(parts[1]) + 1;
		String curZoneTime = TimeUtil.transTime(parts[3]);

		tvTime.setText(curZoneTime
				+ " "
				+ context.getResources().getString(R.string.message_item_from)
				+ " " + parts[0] + " "
				+ context.getResources().getString(R.string.home_chn)
				+ " " + channel);

		// 类型部分国际化
		switch (Integer.valueOf(parts[2])) {
		case 0x0000:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0000));
			break;
		case 0x0001:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0001));
			break;
		case 0x0101:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0101));
			break;
		case 0x0102:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0102));
			break;
		case 0x0103:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0103));
			break;
		case 0x0104:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0104));
			break;
		case 0x0105:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0105));
			break;
		case 0x0106:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0106));
			break;
		case 0x0107:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0107));
			break;
		case 0x0201:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0201));
			break;
		case 0x0300:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0300));
			break;
		case 0x0301:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0301));
			break;
		case 0x0302:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0302));
			break;
		case 0x0303:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0303));
			break;
		case 0x0304:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0304));
			break;
		case 0x0305:
			textView.setText(context.getResources().getString(
					R.string.alarmPush_alarm_0x0305));
			break;
		default:
			break;
		}

		// A "num" of 0 means there is no picture, and the image view stays as the layout sets it.
		int num = Integer.valueOf(map.get("num"));

		if (num != 0) {
			// The key names the last picture, using its zero-based index, so a "num" of 3 gives a
			// suffix of "_2". Colons become underscores in the local file name, so "a:b_2" is
			// cached as "a_b_2.png".
			final String pic = map.get("mediakey") + "_" + (num - 1);
			final String url = pic + map.get("extend");
			final String pic_local = pic.replace(":", "_") + ".png";

			String path = ThumbnailsManager.getThumbnailpath(pic_local);
			File file = new File(path);
			// A cached thumbnail is decoded on the UI thread. Otherwise the fetch runs in the
			// background, and only onPostExecute touches the view.
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
			} else {
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bitmap = null;
						try {
							bitmap = S3.getDataForObject(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null) {
							iv.setImageBitmap(result);
							iv.setVisibility(View.VISIBLE);
							ThumbnailsManager.saveThumbnails(result, pic_local);
						}
					};

				}.execute();
			}
		}

		return view;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.delete_message_item_layout:
				// The record id must be read before the entry is removed, because removal shifts
				// later positions down by one.
				int _id = Integer.valueOf(msg.get(position).get("_id"));
				MessageDBManager mdb = MessageDBManager.getInstance(context);

				mdb.deleteMsg(_id);
				msg.remove(position);
				if (msg.size() == 0) {
					Intent intent = new Intent();
					intent.setAction("has no message");
					context.sendBroadcast(intent);
				}
				// Refreshing re-runs getView, so every row's delete tag is rewritten with its new
				// position.
				notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};
}
