/*
 * Shows the device's zero-channel stream, one picture that combines all its channels. onCreate
 * registers as the Zlvss listener and then, on a background thread, logs in and asks for video on
 * channel 0. If either step fails, it posts an error to the status text. Frames then arrive in
 * devManager_didReceivedVideoData, which decodes those of this device and channel and hands the
 * bitmaps to the UI thread. onDestroy disconnects the channel and releases the decoder.
 */
package com.valbevan.vssmobile.playview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.home.DevicesListLayout;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;

import java.util.ArrayList;

/**
 * 多画面（零通道）预览：设备把所有通道合成一路视频，取 Zlvss 的 0 号通道
 */
public class ZeroPlayerActivity extends Activity implements DevManagerListener {

	/** Zlvss channels are 1-based, so 0 is the device's zero (all-channel) channel. */
	private static final int ZERO_CHANNEL = 0;

	private Zlvss m_zlvss;
	/**
	 * Stays 0 until the login thread sets it, so frames that arrive earlier fail the device test
	 * and are dropped. It is written by that thread and read in the video callback.
	 */
	private int m_devID = 0;
	private ImageView m_imageView;
	private TextView m_statusText;
	private LiveDecoder m_decoder;
	/**
	 * Only read and set on the UI thread, so the status text switches to "playing" once, on the
	 * first frame shown.
	 */
	private boolean m_playing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zeroplayer);

		// The key must match the extra set by the launching screen.
		final DeviceInfo devInfo = (DeviceInfo) getIntent().getSerializableExtra("ZeroDeviceInfo");
		UINavigationBar navigationBar = (UINavigationBar) findViewById(R.id.navigation_zeroplayer);
		navigationBar.setStrTitle(devInfo.getDevname());
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_imageView = (ImageView) findViewById(R.id.zeroplayer_image);
		m_statusText = (TextView) findViewById(R.id.zeroplayer_status);
		m_statusText.setText(R.string.playerview_detailtext_connecting);

		m_decoder = new LiveDecoder();
		m_zlvss = Zlvss.getInstance();
		// Registered before the connect request, so that the first frames reach this activity.
		m_zlvss.setDevManagerListener(this);
		new Thread() {
			@Override
			public void run() {
				m_devID = DevicesListLayout.loginDevice(devInfo);
				// Because of short-circuit evaluation, the connect is tried only after a login
				// above 0. A connect result of 0 or below gets the no-zero-channel message.
				if (m_devID <= 0 || m_zlvss.devmanager_connectVideoToDevice_devID(m_devID, ZERO_CHANNEL) <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads m_devID again to choose the message: login failure if it is 0
							// or below, otherwise connect failure.
							m_statusText.setText(m_devID <= 0 ? R.string.playerview_detailtext_loginFailed
									: R.string.playerview_detailtext_devNoZero);
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the stream first, then frees the decoder that the video callback uses.
		m_zlvss.devmanager_disconnectVideoFromDevice_devID(m_devID, ZERO_CHANNEL);
		m_decoder.release();
		super.onDestroy();
	}

	/** 实时视频回调：解码零通道的帧并显示 */
	public void devManager_didReceivedVideoData(int devID, int num, byte[] data, int len, int width, int height, int isP2P, int proxy, int bWidth, long dataFlow, int codectype) {
		// Drops frames from other devices and from other channels; for example, a frame with num 1
		// is ignored.
		if (devID != m_devID || num != ZERO_CHANNEL) {
			return;
		}
		// Decoding runs on the callback's own thread, and only the finished bitmap is passed to
		// the UI thread. A null bitmap shows nothing.
		final Bitmap bmp = m_decoder.decode(data, len, width, height);
		if (bmp != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_imageView.setImageBitmap(bmp);
					if (!m_playing) {
						m_playing = true;
						m_statusText.setText(R.string.realplayer_playing);
					}
				}
			});
		}
	}

	/**
	 * The remaining callbacks are not needed on this screen and do nothing.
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
}
