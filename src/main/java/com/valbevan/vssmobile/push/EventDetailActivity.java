/*
 * Shows one alarm event passed in by intent extras: the message, the time, a thumbnail, and extra
 * detail chosen by alarm type. That detail is either a per-channel list decoded from a bitmask or
 * a disk number. The thumbnail comes from a local cache, or is downloaded in the background and
 * then cached. The play button starts and stops playback of an MN alarm recording through SDK Curl
 * calls onto a SurfaceView. The static ViESurfaceRenderer state is shared with other code.
 * playAlarmRecord and MNAlarmPlayContext link the click handler to onDestroy, which finishes an
 * active download and clears the renderer statics. Delete removes the alarm remotely, tells
 * EventFragment's handler, and closes the screen.
 */
package com.valbevan.vssmobile.push;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.adapter.ChannelAdapter;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.event.EventFragment;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.s3.S3;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.Constants;

import java.io.File;

public class EventDetailActivity extends Activity {

	private UINavigationBar navigation;
	private TextView tv_msg;
	private TextView tv_time;
	private LinearLayout layout_diskNo;
	private TextView tv_diskNo;
	private ListView lv;
	private ImageView iv;
	private RelativeLayout layout;
	private LinearLayout share;
	private LinearLayout play;
	private LinearLayout delete;
	private LinearLayout hide;
	
	private String msg = "";
	private String time;
	private String url = "";
	private String pic_local;
	private String devicesn = "";
	private String alarmtime = "";
	private String alarmdata = "";
	private String alarmtype = "";
	/**
	 * This is true from the moment playback starts until it is stopped or the activity is
	 * destroyed. It decides whether CurldownloadFinish must be called, and whether a tap on the
	 * play button starts or stops playback.
	 */
	private boolean playAlarmRecord = false;
	/**
	 * This initializer is always replaced in onCreate. If the "P2PType" extra is missing, the
	 * value there defaults to P2PType_MN, not VVNAT.
	 */
	private int p2pType = Constants.P2PType_VVNAT;
	private String MNAlarmRecordURL = "";
	private String MNAlarmRecordRealURL = "";
	private String MNAlarmRecordUUID = "";
	private int MNAlarmLen = 0;
	private int MNAlarmFactoryType = 0;
	private String MNMediaKey = "";
	/**
	 * Handle returned by SDK.CurlSet when playback starts. It is passed to CurlSetOperation and
	 * later to CurldownloadFinish.
	 */
	private long MNAlarmPlayContext = 0;
	private SurfaceView m_SigleAlarmRecordPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eventdetail);
		
		Intent intent = getIntent();
		msg = intent.getStringExtra("msg");
		time = intent.getStringExtra("time");
		url = intent.getStringExtra("url");
		pic_local = intent.getStringExtra("pic_local");
		devicesn = intent.getStringExtra("devicesn");
		alarmtime = intent.getStringExtra("alarmtime");
		alarmdata = intent.getStringExtra("alarmdata");
		alarmtype = intent.getStringExtra("alarmtype");
		MNAlarmRecordURL = intent.getStringExtra("MNAlarmURL");
		p2pType = intent.getIntExtra("P2PType", Constants.P2PType_MN);
		// Reads the same "devicesn" extra as devicesn. It is used only for SDK.DecodeUuid when
		// playback starts.
		MNAlarmRecordUUID = intent.getStringExtra("devicesn");
		// The recording length defaults to 1 when the extra is absent. It is passed unchanged to
		// CurlSetOperation.
		MNAlarmLen = intent.getIntExtra("MNAlarmLen", 1);
		MNMediaKey = intent.getStringExtra("MNMediaKey");
		
		navigation = (UINavigationBar)this.findViewById(R.id.navigation_activity_eventdetail);
		navigation.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_msg = (TextView)this.findViewById(R.id.msg_activity_eventdetail);
		tv_time = (TextView)this.findViewById(R.id.time_activity_eventdetail);
		tv_time.setText(time);
		layout_diskNo = (LinearLayout)this.findViewById(R.id.layout_diskNo_activity_eventdetail);
		tv_diskNo = (TextView)this.findViewById(R.id.diskNo_activity_eventdetail);
		lv = (ListView)this.findViewById(R.id.lv_activity_eventdetail);
		iv = (ImageView)this.findViewById(R.id.iv_activity_eventdetail);
		layout = (RelativeLayout)this.findViewById(R.id.layout_activity_eventdetail);
		share = (LinearLayout)this.findViewById(R.id.share_activity_eventdetail);
		play = (LinearLayout)this.findViewById(R.id.playback_activity_eventdetail);
		delete = (LinearLayout)this.findViewById(R.id.delete_activity_eventdetail);
		delete.setOnClickListener(onClick);
		play.setOnClickListener(onClick);
		m_SigleAlarmRecordPlayer = (SurfaceView) this.findViewById(R.id.eventAlarmRecordPlayer_singlesurface);
		
		tv_msg.setText(msg);
		//显示缩略图
		if (!url.equals("")) {
			// Thumbnails are cached locally under pic_local; a miss is fetched off the UI thread (MN
			// pictures by their HTTP address, others from S3) and then saved.
			final String path = ThumbnailsManager.getThumbnailpath(pic_local);
			// Cache key is pic_local, not url. getThumbnailpath maps that key to the file path
			// that saveThumbnails writes, so a saved thumbnail is found on the next visit.
			File file = new File(path);
			//查询本地是否有存储该缩略图
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
			}else {
				//从S3下载缩略图
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bitmap = null;
				        try {
				        	if (p2pType == Constants.P2PType_MN) {
				        		// DownloadBitmap writes the image to path. The bitmap is decoded
				        		// from that file only if the call returned true, otherwise the
				        		// result is null.
				        		bitmap = BitmapUtils.DownloadBitmap(url, path, true) ? BitmapFactory.decodeFile(path) : null;
				        	} else {
				        		bitmap = S3.getDataForObject(url);
				        	}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// A null result, whether from a failed download or a caught exception,
						// leaves the image view as it was and saves nothing to the cache.
						if (result != null) {
							iv.setImageBitmap(result);
							iv.setVisibility(View.VISIBLE);
							//保存缩略图到本地
							ThumbnailsManager.saveThumbnails(result, pic_local);
						}
					}
				}.execute();
			}
		}
		
		if (alarmtype.equals("260")) {
			// The local table lookup is replaced by the matching entry in the synced P2P list, if
			// there is one. If several entries match, the last one wins.
			DeviceInfo deviceInfo = DeviceInfoDBManager.getItemByUUID(devicesn);
			// The alarm table holds the cloud devices' alarms: their channel count is in the synced list.
			for (DeviceInfo device : P2PDBManger.getInstance(this).getP2PDeviceList()) {
				if (device.getUuid().equals(devicesn)) {
					deviceInfo = device;
				}
			}
			// An empty channel count falls back to 4.
			int channelNum = Integer.valueOf(deviceInfo.getnChnNum().equals("")?"4":deviceInfo.getnChnNum());
			int[] channelVideo = new int[channelNum];
			try {
				JSONObject jsonObject1 = new JSONObject(alarmdata);
				JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
				int channelMask = jsonObject2.getInt("channelMask");
				for (int i = 0; i < channelNum; i++) {
					// Bit i of channelMask becomes the 0 or 1 in channelVideo[i]. For example,
					// mask 5 (binary 101) with 4 channels gives [1,0,1,0], which ChannelAdapter
					// then shows.
					channelVideo[i] = (channelMask >> i)&1;
				}
				ChannelAdapter adapter = new ChannelAdapter(this, channelVideo);
				lv.setAdapter(adapter);
				lv.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(alarmtype.equals("259")) {
			try {
				JSONObject jsonObject1 = new JSONObject(alarmdata);
				JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
				// diskNo in the alarm data counts from 0, so 1 is added before it is shown. For
				// example, diskNo 0 is displayed as "1".
				int diskNo = jsonObject2.getInt("diskNo") + 1;
				tv_diskNo.setText(String.valueOf(diskNo));
				layout_diskNo.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The play button is hidden only when the URL extra is present but blank. A null URL
		// leaves the button visible.
		if(MNAlarmRecordURL != null && (MNAlarmRecordURL.trim().length() == 0)){
			play.setVisibility(View.GONE);
		}
		// The playback surface stays hidden until playback starts from the play button.
		m_SigleAlarmRecordPlayer.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// CurldownloadFinish is called only while playback is active, so an idle screen never
		// passes the unused context of 0. The renderer statics are cleared either way.
		if(playAlarmRecord == true)
			SDK.CurldownloadFinish(MNAlarmPlayContext);
		
		ViESurfaceRenderer.bitmap = null;				
		ViESurfaceRenderer._bufferAndBitmap.clear();
		ViESurfaceRenderer.surfaceHolder = null;
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.playback_activity_eventdetail:
				
				if (playAlarmRecord == false) {
					if (p2pType == Constants.P2PType_MN) {
						// SDK.DecodeUuid fills a 28-byte buffer. The byte at index 3 becomes the
						// factory type that is passed to CurlSetOperation.
						byte[] buf = new byte[28];
						SDK.DecodeUuid(MNAlarmRecordUUID, buf);
						MNAlarmFactoryType = buf[3];
						m_SigleAlarmRecordPlayer.setVisibility(View.VISIBLE);
						if(ViESurfaceRenderer.instance != null){	   	
					   		ViESurfaceRenderer.instance.SetPlayViewModle(true);
					   		ViESurfaceRenderer.instance.SetSigleSurfaceHolder(m_SigleAlarmRecordPlayer.getHolder());
						}
						
						// The player rectangle uses the thumbnail view's current size. It is read
						// here, before iv is set to GONE below, so playback covers the same area
						// as the picture did.
						int eventwidth = iv.getWidth();
						int eventheight = iv.getHeight();
						
						if(ViESurfaceRenderer.instance != null)
							ViESurfaceRenderer.instance.SetSiglePlayerRect(new Rect(0,0,eventwidth,eventheight));					
				
						MNAlarmPlayContext = SDK.CurlSet();
						// Set here, before the worker starts: a second tap stops this context and
						// onDestroy finishes it.
						playAlarmRecord = true;
						((ImageView)findViewById(R.id.playback_activity_playalarm)).setImageResource(R.drawable.stopplayback);
						iv.setVisibility(View.GONE);
						new Thread(){

							@Override
							public void run() {
								// Runs on a worker thread because it needs a network call. The
								// real URL is resolved over HTTP first, then the download starts
								// on the context created above.
								MNAlarmRecordRealURL = HttpCenter.getMNAlarmRecordRealURL(MNAlarmRecordURL);
								SDK.CurlSetOperation(MNAlarmRecordRealURL, MNAlarmLen, MNAlarmFactoryType, 0, MNAlarmPlayContext);
							}
							
						}.start();
					} else if (p2pType == Constants.P2PType_VVNAT) {
					}
				}
				else 
				{
					// Stopping releases the Curl context and clears the same static renderer state
					// as onDestroy. It then hides the surface and shows the thumbnail again.
					SDK.CurldownloadFinish(MNAlarmPlayContext);
					
					ViESurfaceRenderer.bitmap = null;				
					ViESurfaceRenderer._bufferAndBitmap.clear();
					ViESurfaceRenderer.surfaceHolder = null;
					
					playAlarmRecord = false;
					m_SigleAlarmRecordPlayer.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.playback_activity_playalarm)).setImageResource(R.drawable.palyback);
					iv.setVisibility(View.VISIBLE);
				}
						
				break;
			case R.id.delete_activity_eventdetail:
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected Integer doInBackground(Void... params) {
						// MN alarms are deleted over HTTP, other alarms are removed from DynamoDB by
						// alarm time and device serial; on success EventFragment is told with message
						// 0 carrying the media key.
						int state = 0;
						if (p2pType == Constants.P2PType_MN) {	
							state = HttpCenter.deleteMNDeviceAlarmMessage(MNMediaKey, "", Constants.MN_userid);
						} else {
							DynamoDBManager.deleteItem(alarmtime, devicesn);
						}
						// Only the MN branch assigns state. On the DynamoDB branch it stays 0, so
						// that branch always goes on to notify EventFragment and report success.
						if (state == 0) {
							Bundle bundle = new Bundle();
							bundle.putString("MNAlarmMediaKey", MNMediaKey);
							Message msg = new Message();
							msg.what = 0;
							msg.setData(bundle);
							EventFragment.DeleteAlarmRecordHandler.sendMessage(msg); 
						}
						
						return state;
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						// Any non-zero state shows the failure toast and leaves the activity open.
						// Otherwise the content is hidden and the activity finishes.
						if (result != 0) {
							Toast.makeText(EventDetailActivity.this, R.string.toast_delete_failed, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EventDetailActivity.this, EventDetailActivity.this.
								getResources().getString(R.string.toast_delete_success), Toast.LENGTH_SHORT).show();
						layout.setVisibility(View.GONE);
						finish();
					}
					
				}.execute();
				
				break;
			}
		}
	};
	
	private class MSurfaceCallback implements SurfaceHolder.Callback {
		private int index = 0;

		public MSurfaceCallback(int index) {
			this.index = index;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			switch(index){

			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			switch(index){

			}
		}
	}
}
