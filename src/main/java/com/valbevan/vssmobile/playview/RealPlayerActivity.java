/*
 * Plays up to four channels from the DevCart list, tile i showing cart i. MN carts get a Monitor
 * and an SDK P2P connect on a worker thread; connectHandler then creates the channel, and
 * setTileSurface attaches a hardware decoder once the tile surface has a size. Other carts get a
 * LiveDecoder and a Zlvss video link, and devManager_didReceivedVideoData decodes and paints their
 * frames. Snapshot and record act on the tapped tile, taking the SDK path when its Monitor is
 * playing and the frame path otherwise. onDestroy ends any recording, then closes SDK channels and
 * Zlvss links.
 */
package com.valbevan.vssmobile.playview;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.db.DeviceInfoDBManagerCloud;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.decoder.AVDecoder;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.entity.Monitor;
import com.valbevan.vssmobile.home.DevicesListLayout;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时预览：1~4个通道，2x2 排列
 * MN channels go through the SDK live helpers; the SDK channel index is the 0-based cart channel.
 * Other channels go through Zlvss video links (1-based channels), their frames drawn on the tile.
 */
public class RealPlayerActivity extends Activity implements DevManagerListener {

	/**
	 * Tile i uses SURFACE_IDS[i] and STATUS_IDS[i], in the same order as the cart list.
	 */
	private static final int[] SURFACE_IDS = { R.id.realplayer_surface1, R.id.realplayer_surface2,
			R.id.realplayer_surface3, R.id.realplayer_surface4 };
	private static final int[] STATUS_IDS = { R.id.realplayer_status1, R.id.realplayer_status2,
			R.id.realplayer_status3, R.id.realplayer_status4 };

	/**
	 * Cart i plays in tile i; the whole list is replaced by the one AddChannelActivity returns.
	 */
	private List<DevCart> m_devCartsList;
	/**
	 * Set only for MN carts, so a null entry marks a non-MN or unused tile.
	 */
	private Monitor[] m_monitors = new Monitor[4];
	private SurfaceView[] m_surfaces = new SurfaceView[4];
	/** each tile's surface once it has a size */
	private SurfaceHolder[] m_holders = new SurfaceHolder[4];
	private TextView[] m_statusTexts = new TextView[4];
	/** non-MN tiles: Zlvss devID, decoder and last frame drawn */
	private int[] m_devIDs = new int[4];
	private LiveDecoder[] m_decoders = new LiveDecoder[4];
	/**
	 * Null until the tile's first decoded frame; snapshot, record and the first-frame status
	 * change all test it.
	 */
	private Bitmap[] m_frames = new Bitmap[4];
	/** tile that snapshot and record act on, chosen by a tap */
	private int m_selected = 0;
	/**
	 * Non-null only while an MN tile records; it is also the name passed to SDK.StopRecord.
	 */
	private String m_recordName = null;
	/** tile being recorded, or -1; an MN tile records under m_recordName */
	private int m_recordTile = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_realplayer);

		m_devCartsList = new ArrayList<DevCart>();
		// Without this extra the list stays empty and no tile starts.
		if (getIntent().getSerializableExtra("RealPlayer_devices") != null) {
			m_devCartsList = (List<DevCart>) getIntent().getSerializableExtra("RealPlayer_devices");
		}
		for (int i = 0; i < 4; i++) {
			// Copied into a final so each click listener and surface callback keeps its own tile
			// index.
			final int index = i;
			m_surfaces[i] = (SurfaceView) findViewById(SURFACE_IDS[i]);
			m_statusTexts[i] = (TextView) findViewById(STATUS_IDS[i]);
			m_surfaces[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_selected = index;
				}
			});
			m_surfaces[i].getHolder().addCallback(new TileCallback(i));
		}

		((UINavigationBar) findViewById(R.id.navigation_realplayer)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.realplayer_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RealPlayerActivity.this, AddChannelActivity.class);
				// Sent as an ArrayList copy of the current carts; AddChannelActivity returns the
				// full new list under this same key.
				intent.putExtra("AddChannelActivity", new ArrayList<DevCart>(m_devCartsList));
				// Request code 0; onActivityResult looks only at the result code.
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.realplayer_shot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An MN tile shoots through the SDK with its 0-based channel and reports through
				// shotHandler; a non-MN tile saves its last painted frame and reports success
				// straight away.
				if (isPlaying(m_selected)) {
					DevCart devCart = m_devCartsList.get(m_selected);
					SDK.StartShot(devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1, shotHandler, false);
				} else if (m_frames[m_selected] != null) {
					MediaManager.savePicture(m_frames[m_selected]);
					shotHandler.sendEmptyMessage(0);
				}
			}
		});
		findViewById(R.id.realplayer_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRecordClick();
			}
		});

		// The tile arrays hold four entries, so the list must not hold more than four carts.
		for (int i = 0; i < m_devCartsList.size(); i++) {
			startChannel(i);
		}
	}

	private boolean isPlaying(int index) {
		// Play status 1 is the playing state that SDK.onData sets once frames arrive.
		return m_monitors[index] != null && m_monitors[index].getPlay_status() == 1;
	}

	/**
	 * Shows the tile of cart index and connects its channel.
	 */
	private void startChannel(int index) {
		final DevCart devCart = m_devCartsList.get(index);
		// Shows the device name and connecting until a connect failure, the playing message or a
		// channel failure replaces it.
		m_statusTexts[index].setText(devCart.getDeviceInfo().getDevname() + " " + getString(R.string.playerview_detailtext_connecting));
		if (devCart.getDeviceInfo().getP2PType() != Constants.P2PType_MN) {
			startVssChannel(index);
			return;
		}
		final Monitor monitor = new Monitor();
		monitor.setDevCart(devCart);
		monitor.setTileView(m_surfaces[index]);
		m_monitors[index] = monitor;
		// Attaches the decoder now if the surface already has a size; otherwise surfaceChanged
		// does it later.
		setTileSurface(index);
		final TextView statusText = m_statusTexts[index];
		new Thread() {
			@Override
			public void run() {
				// The status comes back through connectHandler; a refused connect returns non-zero.
				if (SDK.ConnectChannelP2P(devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1,
						monitor.getAVDecoder(), monitor, connectHandler) != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							statusText.setText(devCart.getDeviceInfo().getDevname() + " " + getString(R.string.playerview_detailtext_chnFailed));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Logs in to the non-MN device as needed and opens the channel's video link; its frames come to
	 * devManager_didReceivedVideoData.
	 */
	private void startVssChannel(final int index) {
		final DevCart devCart = m_devCartsList.get(index);
		// Created on the UI thread before the link opens, so the video callback finds it as soon
		// as this tile's devID is set.
		m_decoders[index] = new LiveDecoder();
		// Makes this screen the only DevManagerListener, replacing any other screen's
		// registration.
		Zlvss.getInstance().setDevManagerListener(this);
		new Thread() {
			@Override
			public void run() {
				// Written on this worker thread and read by the video callback to route frames; it
				// stays 0 until login returns.
				m_devIDs[index] = DevicesListLayout.loginDevice(devCart.getDeviceInfo());
				// The login result is checked first, so a failed login never opens a video link
				// and both cases show the failed status.
				if (m_devIDs[index] <= 0 || Zlvss.getInstance().devmanager_connectVideoToDevice_devID(m_devIDs[index], devCart.getChannelNum()) <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_statusTexts[index].setText(devCart.getDeviceInfo().getDevname() + " " + getString(R.string.playerview_detailtext_chnFailed));
						}
					});
				}
			}
		}.start();
	}

	/** 实时视频回调：解码非 MN 通道的帧并画到它的画面上，第一帧时显示播放中 */
	public void devManager_didReceivedVideoData(int devID, int num, byte[] data, int len, int width, int height, int isP2P, int nFrameRate, int bWidth, long dataFlow, int codectype) {
		// A tile takes the frame only if its devID, decoder and 1-based channel number all match.
		for (int i = 0; i < 4; i++) {
			if (m_devIDs[i] != devID || m_decoders[i] == null || m_devCartsList.get(i).getChannelNum() != num) {
				continue;
			}
			// Raw frame data goes to the recorder before decoding, only for the tile
			// btnRecordClick chose.
			if (m_recordTile == i) {
				MediaManager.pushRecordData(data, len, width, height, nFrameRate);
			}
			final Bitmap bmp = m_decoders[i].decode(data, len, width, height);
			if (bmp == null) {
				return;
			}
			// Drawn on the callback thread; lockCanvas returns null when the surface is not ready,
			// and that frame is then not painted but is still kept.
			SurfaceHolder holder = m_surfaces[i].getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(bmp, null, holder.getSurfaceFrame(), null);
				holder.unlockCanvasAndPost(canvas);
			}
			// A null previous frame means this is the tile's first one, so the status switches to
			// playing once.
			if (m_frames[i] == null) {
				final int index = i;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_statusTexts[index].setText(m_devCartsList.get(index).getDeviceInfo().getDevname() + " " + getString(R.string.realplayer_playing));
					}
				});
			}
			m_frames[i] = bmp;
		}
	}

	/**
	 * The remaining DevManagerListener callbacks have no use in live view and are left empty.
	 */
	public void devManager_didReceivedAudioData(int devID, int ch2, byte[] aaData, int aaDataLen, int aaDataRate) {
	}

	public void devManager_didReceivedVideoFileResult(int devID, ArrayList<DirInfo> arrayList) {
	}

	public void devManager_didReceivedAlarmInfo(int devID, int alarmType, byte[] alarmdata, int dataLen) {
	}

	public void devManager_didReceivedVideoFileData(int devID, byte[] data, int len, int width, int height, double percent, int codectype) {
	}

	public void devManager_didReceivedAudioFileData(int devID, byte[] aaData, int aaDataLen, int aaDataRate) {
	}

	public void devManager_didReceivedRecordData(int devID, int num, byte[] data, int len, int width, int height, int rate) {
	}

	public void devManager_didReceivedVoiceTalkData(int devID, byte[] audioTalkData, int audioTalkDataLen, int audioDataRate) {
	}

	public void devManager_didReceivedVideoDownData(int devID, byte[] data, int len, int width, int height, int rate, double percent) {
	}

	/**
	 * Index of the cart for an SDK uuid and 0-based channel, or -1.
	 */
	private int findTile(String uuid, int channelIndex) {
		// Example: uuid X with channelIndex 0 matches the cart for uuid X with channel number 1;
		// the first match wins.
		for (int i = 0; i < m_devCartsList.size(); i++) {
			DevCart devCart = m_devCartsList.get(i);
			if (devCart.getDeviceInfo().getUuid().equals(uuid) && devCart.getChannelNum() - 1 == channelIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * what 0: connect status (0 connected: the channel is created; anything else failed); what 13:
	 * frames arrive (SDK.onData has set the monitor playing).
	 */
	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SDK messages carry the uuid and 0-based channel in their data Bundle, which is how
			// the tile is found.
			Bundle bdData = msg.getData();
			String uuid = bdData.getString("DeviceUUID");
			int channelIndex = bdData.getInt("ChannelIndex");
			int index = findTile(uuid, channelIndex);
			// Messages whose cart is not found, or whose tile has no Monitor, are dropped.
			if (index < 0 || m_monitors[index] == null) {
				return;
			}
			String name = m_devCartsList.get(index).getDeviceInfo().getDevname() + " ";
			// Any what other than 13 is a connect result: the channel is created with the returned
			// Context only when Status is 0, since || stops at a failed Status, and either failure
			// shows the failed status.
			if (msg.what == 13) {
				m_statusTexts[index].setText(name + getString(R.string.realplayer_playing));
			} else if (bdData.getInt("Status") != 0
					|| SDK.CreateChannelP2P(uuid, channelIndex, bdData.getLong("Context")) != 0) {
				m_statusTexts[index].setText(name + getString(R.string.playerview_detailtext_chnFailed));
			}
		}
	};

	private Handler shotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is success both for the SDK shot and for the direct frame save.
			Toast.makeText(RealPlayerActivity.this, msg.what == 0 ? R.string.playerview_HUDMsg_photoSuccess
					: R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
		}
	};

	private void btnRecordClick() {
		// A named recording is an MN one and is stopped with the tile it started on, not the
		// current selection.
		if (m_recordName != null) {
			DevCart devCart = m_devCartsList.get(m_recordTile);
			SDK.StopRecord(m_recordName, devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1);
			m_recordName = null;
			m_recordTile = -1;
			Toast.makeText(this, R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
		} else if (m_recordTile >= 0) {
			// m_recordTile set without a name is a frame recording; clearing it first stops the
			// video callback pushing data before the recorder stops.
			m_recordTile = -1;
			MediaManager.stopRecord();
			Toast.makeText(this, R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
		} else if (isPlaying(m_selected)) {
			// With nothing recording, the selected tile starts one, the SDK path first if its
			// Monitor is playing.
			DevCart devCart = m_devCartsList.get(m_selected);
			// The name is MN_, the device's DjLsh value, the 1-based channel number and the
			// current time as yyyyMMddHHmmss, joined by underscores.
			String name = "MN_" + devCart.getDeviceInfo().getDjLsh() + "_" + devCart.getChannelNum() + "_"
					+ TimeUtil.getCurrentTime("yyyyMMddHHmmss");
			// The SDK takes the 0-based channel and returns 0 when recording has started; only
			// then is the name kept for stopping.
			if (SDK.StartRecord(name, devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1) == 0) {
				m_recordName = name;
				m_recordTile = m_selected;
			} else {
				Toast.makeText(this, R.string.playerview_HUDMsg_videoFail, Toast.LENGTH_SHORT).show();
			}
		} else if (m_frames[m_selected] != null) {
			// A non-MN tile records its live frames, as the playback player records a file.
			MediaManager.startRecord();
			// Setting m_recordTile makes the video callback push this tile's raw frames to the
			// recorder.
			m_recordTile = m_selected;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: channels were added; 2: nothing changed.
		if (resultCode == 1) {
			// Both lists come from AddChannelActivity: the added carts, and the full new list in
			// which each added cart's tile is found by indexOf.
			List<DevCart> added = (List<DevCart>) data.getSerializableExtra("AddChannelList");
			m_devCartsList = (List<DevCart>) data.getSerializableExtra("AddChannelActivity");
			// A mRealPlayInfo value of 1 turns on keeping the added channels.
			boolean keep = SettingDBManager.getItem().getmRealPlayInfo() == 1;
			for (DevCart devCart : added) {
				startChannel(m_devCartsList.indexOf(devCart));
				// Kept with the selection that the device list saved, to be restored at the next start.
				if (keep) {
					RealPlayInfoDBManager.updateCloud(devCart.getDeviceInfo().getUuid(), devCart.getChannelNum());
					DeviceInfoDBManagerCloud.addItem(devCart.getDeviceInfo());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends either kind of recording first, so the recorder is closed before links and decoders
		// go away.
		if (m_recordName != null || m_recordTile >= 0) {
			btnRecordClick();
		}
		// Closes every SDK channel, releasing its decoder and monitor.
		SDK.StopAllAndClearStatus();
		// Drops the surface holders that setTileSurface registered by channel ID.
		ViESurfaceRenderer._channelHolders.clear();
		for (int i = 0; i < 4; i++) {
			// A decoder marks a non-MN tile; its video link is closed, then release frees the
			// native handle, after which any late decode call returns null.
			if (m_decoders[i] != null) {
				Zlvss.getInstance().devmanager_disconnectVideoFromDevice_devID(m_devIDs[i], m_devCartsList.get(i).getChannelNum());
				m_decoders[i].release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Once both a tile's surface has a size and its MN channel is started, whichever comes first,
	 * the channel gets a hardware decoder on that surface, and the pictures decoded on the native
	 * side are drawn there too.
	 */
	private void setTileSurface(int index) {
		Monitor monitor = m_monitors[index];
		// The null AVDecoder check keeps repeated surfaceChanged calls from creating a second
		// decoder for the same tile.
		if (monitor != null && m_holders[index] != null && monitor.getAVDecoder() == null) {
			DevCart devCart = m_devCartsList.get(index);
			// The decoder size comes from Constants.width and height, not from the tile's surface
			// size.
			monitor.setAVDecoder(new AVDecoder(m_holders[index].getSurface(), Constants.width, Constants.height));
			SDK.SetAVDecoder(devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1, monitor.getAVDecoder());
			// Keyed by the SDK's channel ID for this uuid and 0-based channel.
			ViESurfaceRenderer._channelHolders.put(SDK.GetChannelIDByKey(devCart.getDeviceInfo().getUuid(), devCart.getChannelNum() - 1), m_holders[index]);
		}
	}

	/**
	 * Per-tile surface callback; only a size change matters, because that is when the tile's
	 * holder is recorded and a waiting MN channel can get its decoder.
	 */
	private class TileCallback implements SurfaceHolder.Callback {
		private int index;

		TileCallback(int index) {
			this.index = index;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			m_holders[index] = holder;
			setTileSurface(index);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
