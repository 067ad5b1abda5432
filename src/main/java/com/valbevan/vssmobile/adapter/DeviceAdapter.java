/*
 * Feeds an expandable list in which each group view is built from a DeviceInfo and each child view
 * from the channel number taken from its position. Selection is found by scanning the DevCart list
 * for every view built. The scan goes through isSameDevice, which reads the global
 * Constants.DefaultView at call time, so a change of view mode changes matching without rebuilding
 * the adapter. Group and child views are inflated fresh on every call and convertView is not
 * reused. Child thumbnails are read from the file ThumbnailsManager names by uuid and 1-based
 * channel.
 */
package com.valbevan.vssmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.utils.Constants;

import java.io.File;
import java.util.List;

/**
 * Devices as groups, their channels 1..n as children, with the channels in the caller's selection
 * list shown checked. The selection is read live, so notifyDataSetChanged shows its changes.
 * Devices match by uuid in the internet view (Constants.DefaultView 0), otherwise by djLsh.
 */
@SuppressLint("InflateParams")
public class DeviceAdapter extends BaseExpandableListAdapter {
	private List<DeviceInfo> devicesList;
	private Context context;
	private List<DevCart> devCartsList;
	/**
	 * "1" when the devices come from p2p.db, which has no IP or domain: the detail shows the uuid.
	 */
	private String loginstate;
	/**
	 * Opens the device menu; the row's "more" carries its group position as tag. Null: no menu.
	 */
	private View.OnClickListener onMoreClickListener;

	public DeviceAdapter(List<DeviceInfo> devicesList, Context context,
			List<DevCart> devCartsList, String loginstate) {
		super();
		this.devicesList = devicesList;
		this.context = context;
		this.devCartsList = devCartsList;
		this.loginstate = loginstate;
	}

	public void setOnMoreClickListener(View.OnClickListener onMoreClickListener) {
		this.onMoreClickListener = onMoreClickListener;
	}

	/**
	 * Only the key for the current view mode is compared; the key of a must not be null, since
	 * equals is called on it, while the key of b may be.
	 */
	private boolean isSameDevice(DeviceInfo a, DeviceInfo b) {
		if (Constants.DefaultView == 0) {
			return a.getUuid().equals(b.getUuid());
		}
		return a.getDjLsh().equals(b.getDjLsh());
	}

	/**
	 * channelNum 0 asks whether any channel of the device is selected.
	 */
	private boolean isSelected(DeviceInfo deviceInfo, int channelNum) {
		// Returns on the first match, so duplicate cart entries for the same channel change
		// nothing; with no match the whole list is walked.
		for (DevCart devCart : devCartsList) {
			if (isSameDevice(devCart.getDeviceInfo(), deviceInfo)
					&& (channelNum == 0 || devCart.getChannelNum() == channelNum)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getGroupCount() {
		return devicesList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The channel count is stored as a string: "4" gives four children, channels 1 to 4, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		return Integer.parseInt(devicesList.get(groupPosition).getnChnNum());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return devicesList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is just its 0-based position; the channel number is derived as position
		// + 1 where it is needed.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_deviceslist_cell, null);
		DeviceInfo deviceInfo = devicesList.get(groupPosition);
		// Passing channelNum 0 gives the device icon its selected variant when any of its channels
		// is in the cart.
		boolean isSelected = isSelected(deviceInfo, 0);
		// A device with exactly one channel is drawn as an IPC, and any other count as a DVR.
		boolean isIpc = Integer.parseInt(deviceInfo.getnChnNum()) == 1;

		ImageView imgDevImage = (ImageView) contentView.findViewById(R.id.home_devslist_cell_img);
		// Online means the string "1"; any other value, null included, takes the offline branch,
		// which has no selected variant.
		if ("1".equals(deviceInfo.getOnline())) {
			if (isIpc) {
				imgDevImage.setImageResource(isSelected ? R.drawable.home_ipc_online_selected : R.drawable.home_ipc_online);
			} else {
				imgDevImage.setImageResource(isSelected ? R.drawable.home_dvr_online_selected : R.drawable.home_dvr_online);
			}
		} else {
			imgDevImage.setImageResource(isIpc ? R.drawable.home_ipc_offline : R.drawable.home_dvr_offline);
		}

		TextView tvDevName = (TextView) contentView.findViewById(R.id.home_devslist_cell_txtlabel);
		tvDevName.setText(deviceInfo.getDevname());

		TextView tvDetailName = (TextView) contentView.findViewById(R.id.home_devslist_cell_detaillabel);
		// loginstate must not be null, as equals is called on it. Otherwise isP2P "1" shows the
		// uuid, "2" the domain, and any other value the IP address.
		if (loginstate.equals("1") || "1".equals(deviceInfo.getIsP2P())) {
			tvDetailName.setText(deviceInfo.getUuid());
		} else if ("2".equals(deviceInfo.getIsP2P())) {
			tvDetailName.setText(deviceInfo.getDomain());
		} else {
			tvDetailName.setText(deviceInfo.getIpaddr());
		}

		View btnMore = contentView.findViewById(R.id.home_devslist_cell_morelayout);
		// With no listener the more area is GONE, so it takes no space; with one, all groups share
		// the same listener.
		if (onMoreClickListener == null) {
			btnMore.setVisibility(View.GONE);
		} else {
			btnMore.setTag(groupPosition);
			btnMore.setOnClickListener(onMoreClickListener);
		}
		return contentView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_deviceslist_channels_cell, null);
		DeviceInfo deviceInfo = devicesList.get(groupPosition);
		// Child positions are 0-based and channel numbers 1-based: child 0 is channel 1, the
		// number used both for the thumbnail path and for the cart match.
		int channelNum = childPosition + 1;

		TextView tvChName = (TextView) contentView.findViewById(R.id.home_devslist_channel_cell_txtlabel);
		tvChName.setText(context.getString(R.string.home_chn) + " " + channelNum);

		// The cover the device list downloads, if there is one; otherwise the layout's image stays.
		String path = ThumbnailsManager.getThumbnailpath(deviceInfo.getUuid(), channelNum);
		// The existence check lets a missing file leave the layout's placeholder image untouched;
		// the file is decoded again on every child view built.
		if (new File(path).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			((ImageView) contentView.findViewById(R.id.home_devslist_channel_cell_img)).setImageBitmap(bmp);
		}

		ImageView imgSelect = (ImageView) contentView.findViewById(R.id.home_devslist_channel_cell_select_img);
		imgSelect.setImageResource(isSelected(deviceInfo, channelNum) ? R.drawable.home_channel_checked
				: R.drawable.home_channel_unchecked);
		return contentView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every channel row accepts clicks, so the list's child click listener receives them.
		return true;
	}
}
