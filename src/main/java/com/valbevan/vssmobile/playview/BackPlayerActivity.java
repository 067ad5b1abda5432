/*
 * Plays back a recorded file from a device, using one of two paths chosen by the DirInfo's P2P
 * type: the Zlvss device manager for most types and the P2P SDK for MN. onCreate reads the
 * DevCart, the DirInfo and the file list, builds a time line of the recorded segments and starts a
 * worker thread that logs in, opens the connections and requests the file; status codes reach the
 * views through controlHandler. Frames arrive in devManager_didReceivedVideoFileData, which
 * decodes them in software under m_decoderLock or hands them to the AVDecoder made in
 * surfaceChanged. It then updates the play position, moves on to the next DirInfo when a file ends
 * and scrolls the time line. Buttons drive pause, play, speed, snapshot, record and a cut that
 * searches for and downloads a time window around the current position, and the time line's idle
 * event seeks within a file or across files. current_position, m_dirInfo, start, end and distance
 * are shared by the UI thread, the callback thread and worker threads.
 */
package com.valbevan.vssmobile.playview;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.h265sdk.H265Sdk;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.common.ScrollListenerHorizontalScrollView;
import com.valbevan.vssmobile.common.ScrollListenerHorizontalScrollView.ScrollType;
import com.valbevan.vssmobile.common.ScrollListenerHorizontalScrollView.ScrollViewListener;
import com.valbevan.vssmobile.common.TimeLineView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.decoder.AVDecoder;
import com.valbevan.vssmobile.decoder.H264Dec;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.entity.Monitor;
import com.valbevan.vssmobile.entity.MyRect;
import com.valbevan.vssmobile.entity.SettingInfo;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;
import com.valbevan.vssmobile.utils.SystemUtils;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频回放
 */
public class BackPlayerActivity extends Activity implements DevManagerListener,
		SurfaceHolder.Callback {
	/******************* 状 态 *******************/
	private static final int INIT_CONTROLS = 1;
	/**
	 * Message codes for controlHandler: INIT_CONTROLS above shows the connecting state and
	 * PLAYING_CONTROLS clears it. Each of the three SHOW_ codes carries a status int under the
	 * Bundle key "state", which goes to the matching show_ method.
	 */
	private static final int PLAYING_CONTROLS = 2;
	private static final int SHOW_LOGINTODEVICE_STATE = 3;
	private static final int SHOW_CONNECTSUBTODEVICE_STATE = 4;
	private static final int SHOW_REQUESTFILEVIDEOTODEVICE_STATE = 5;
	private static final int SEEKBAR_CONTROL = 6;
	private static final int INIT_SWITCH_STREAM = 7;
	private static final int SHOW_REQUEST_SWITCHSTREAM = 8;
	/***************** 常 量 ******************/
	private static final String VSSMobile = "VssMobile";
	/**
	 * Byte size of the output buffers handed to the software decoders, both m_imageData and the
	 * Monitor's own image buffer allocated in onCreate.
	 */
	private static final int MAX_IMG_BUFFER_SIZE = 12288000;
	/**
	 * Touch modes held in mode: one finger drags, a second finger more than 10 px from the first
	 * starts a zoom, and lifting a second finger returns to NONE.
	 */
	static final int NONE = 0; // 默认事件
	static final int DRAG = 1; // 拖动事件
	static final int ZOOM = 2; // 缩放事件

	/******** 单 例 *******/
	Zlvss m_zlvss;
	/** 导航视图 */
	private UINavigationBar m_navigationBar = null;
	/** 播放视图 */
	View m_playView = null;
	SurfaceView m_surface = null;
	SurfaceHolder surfaceHolder;
	/**
	 * The one Monitor of this screen; it carries the device, the surface, the decoder handle, the
	 * draw rect and an image buffer, and stopMN releases it and sets it to null.
	 */
	Monitor m_singleMonitor = null;

	TextView m_devnameText = null;
	TextView m_detailText = null;
	ImageButton m_refreshButton = null;
	ProgressBar m_progressBar = null;
	LinearLayout backplayer_allbtn = null;
	/** 视频暂停 */
	ImageButton m_pauseButton = null;
	/** 视频播放 */
	ImageButton m_playButton = null;
	/** 视频慢放 */
	ImageButton m_slowButton = null;
	/** 视频快放 */
	ImageButton m_fastButton = null;
	/** 视频截图 */
	ImageButton m_photoButton = null;
	/** 录像 */
	ImageButton m_recordButton = null;
	/** 空白 用于占位 */
	ImageButton m_spaceButton = null;
	/** 开始时间 */
	LinearLayout lo_StartTime = null;
	/** 结束时间 */
	LinearLayout lo_EndTime = null;
	// 变量
	DevCart m_devCart = null;
	DirInfo m_dirInfo = null;
	int m_fileIndex = -1;
	int m_devID = 0;
	boolean m_isPressSeek = false;
	/**
	 * Set by exitDeleteDevice; the login thread checks it before requesting the file, so no
	 * request starts after the user has left.
	 */
	boolean m_isExit; //是否退出状态标识
	/**
	 * True while a local recording runs; the cut button, time-line touch scrolls and leaving the
	 * screen are refused with an alert while it is set.
	 */
	boolean m_isRecord; //是否录像剪切
	/**
	 * False while runLoginRequestFileVideoThread runs; cuts and time-line touch scrolls are
	 * refused until it sets this back to true at its end.
	 */
	boolean m_isCanChangeChn; //是否能改变通道
	/**
	 * True while the stream is playing; snapshot and record need it, and pause only acts when it
	 * is set.
	 */
	boolean m_isplay_status;  // 是否播放
	/**
	 * Last status from the Zlvss connect steps; the login thread reuses it for each step, so its
	 * meaning changes as the thread moves on.
	 */
	int m_status;
	/**
	 * Comes from the saved settings; 1 makes snapshots also go into the system gallery.
	 */
	int m_isSaveToAlbum;

	/**
	 * Handle of the software H264 decoder, -1 until H264Dec.InitDecoder runs in onCreate;
	 * exitDeleteDevice frees it.
	 */
	long m_decoder = -1;

	/**
	 * Held around each H264Dec or H265Sdk decode call, and passed to MediaManager.getScreenBitmap
	 * so the snapshot decode does not overlap a frame decode.
	 */
	Lock m_decoderLock = new ReentrantLock();
	/**
	 * Surface bounds, rebuilt in onPreDraw; the H265 path draws each frame stretched into it.
	 */
	Rect m_rect = null;
	byte[] m_imageData = new byte[MAX_IMG_BUFFER_SIZE];
	Bitmap m_imageBitmap = null;
	AudioTrack m_audioTrack = null;
	/**
	 * Offset in ms added to the current play time to give the cut start; it is negative, so the
	 * window opens before the current frame, e.g. current 12:00:10 and -5000 give 12:00:05.
	 */
	private long start_time = -5 * 1000;//开始时间按键所设置的时间
	/**
	 * Offset in ms added to the current play time to give the cut end; with both defaults a cut
	 * covers 10 seconds around the current frame.
	 */
	private long end_time = 5 * 1000;//结束时间按键所设置的时间
	/** 显示当前帧所在的dirinfo */
	private int current_position;
	/** 录像文件列表 */
	private List<DirInfo> dirInfoList;
	/*** seekbar播放时间  */
	private long current;
	/*** seekbar时间总量   */
	private long distance;
	/*** seekbar时间末尾  */
	private long end;
	/** 通道号 */
	private int m_chnNum;
	/**
	 * 当前帧占总播放时间百分比
	 */
	private double play_percent;
	/**
	 * 下载文件的百分比
	 */
	private double m_downPercent;
	/**
	 * 当前下载的文件占总下载目录的百分比
	 */
	private double m_curDownPercent;
	/**
	 * Time-line views: a horizontal scroll view whose position shows the play time, and a frame
	 * holding the TimeLineView of recorded segments.
	 */
	private ImageView time_iv;
	private ScrollListenerHorizontalScrollView time_horizontal;
	private FrameLayout time_frame;
	//计算滑动距离，文件播放的开始时间px值，距离px值
	private float px_distance; //跳转后的dir文件得距离
	/**
	 * Pixel position where the current DirInfo starts on the time line, recomputed whenever the
	 * current file changes.
	 */
	private float px_start; //跳转下一个dir时，间隔的距离值
	//录像剪切按钮
	private ImageButton playback_cut;
	/**
	 * Pickers for the cut window, start before and end after the current time; their listeners set
	 * start_time and end_time.
	 */
	private Spinner playback_start;
	private Spinner playback_end;
	//录像剪切页面
	private FrameLayout framelayout_cut;
	/**
	 * Overlay shown during a cut, with the round progress bar and a close icon that cancels.
	 */
	private LinearLayout linearlayout_cut;

	private ImageView iv_close;
	private RoundProgressBar rProgressBar;
	/**  时间轴选段  */
	private List<MyRect> myRectList;
	/**  待下载的文件列表 */
	private List<DirInfo> downFileArray=null;
	/**  是否取消剪切 */
	private boolean isCancel=false;
	/**  时间轴滚动 */
	private Handler scrollHandler=new Handler();
	/**
	 * True from the first scroll event until the idle handler finishes its seek; while it is set,
	 * incoming frames do not move the time line, so they do not fight the user's drag.
	 */
	private boolean isScroll=false;
	/** 是否能点击 */
	private boolean isEnable=true;
	/** 当前录像文件开始时间*/
	private long start;
	/** 是否使用子码流 */
	private int m_isSub=0;
	/** 是否有子码流能力 */
	private boolean subAbility=false;

	/**** 回放控制命令  */
	private int cmd;
	/**播放状态*/
	public static int _play=0;
	/**
	 * Result of the SDK playback start command on the MN path; 0 or more means playback began.
	 */
	public static int _playId = 0;
	/**
	 * Frames already tried while waiting for a snapshot on the hardware-decoder path; at 50 the
	 * wait ends.
	 */
	private int screenCount=0;
	/**
	 * Set by the photo button on non-MN files; the next frame that yields a bitmap triggers
	 * screenHandler, which saves it.
	 */
	private boolean isShot=false;
	// H265解码状态
	private int isInIt = 0;
	/**
	 * From Profile; 1 lets frames of codec type 12 go to H265Sdk, 0 makes record and cut refuse
	 * such streams.
	 */
	private int h265 = 0;
	/**
	 * Codec type latched when the H265 port opens; only 12 is ever stored here, and -1 after the
	 * port is released.
	 */
	private int frameType = 0;
	/**
	 * Port returned by H265Sdk.H265Init, -1 when none is open.
	 */
	private int decPort = -1;

	/**
	 * Platform API level read once in onCreate; below JELLY_BEAN the frame callback always decodes
	 * in software.
	 */
	private int sdk_int;
	/**
	 * Frame size seen when the H265 port opened; every H265 frame is drawn at this size.
	 */
	private int width_h265;
	private int height_h265;

	/**************  音视频  **************/
	private AVDecoder avDecoder;   //音视频码流分离解码器
	/**
	 * Measured size of the surface from onPreDraw; scaleBitmap stretches a frame to it before a
	 * zoomed draw.
	 */
	int newWidth;
	int newHeight;
	/**
	 * Current zoom factor, kept at 1 or more; oldRate is the factor at the last ACTION_UP, so a
	 * new pinch multiplies onto it.
	 */
	private float rate = 1.0f;
	private float oldRate = 1.0f;
	int mode = 0;
	/**
	 * Last touch point of a drag; _mid is the zoom pivot, which drags move, and _end follows
	 * _start so their difference stays zero after a drag.
	 */
	PointF _start = new PointF();
	PointF _mid = new PointF();
	PointF _moveMid = new PointF();
	PointF _end = new PointF();
	/**
	 * Finger distance when the second pointer went down; a pinch scales by the new distance
	 * divided by this one.
	 */
	float oldDist = 1f;

	/**
	 * File name for MN recordings, fixed in onCreate, so each recording on that path reuses the
	 * same name.
	 */
	private String strFileName ="";
	private String strUUID = "";
	/**
	 * Context from the SDK's connect callback, used by the MN pause and play commands.
	 */
	long sessionId = 0;
	/**
	 * Second argument of the MN pause and play commands; nothing here changes it from 0.
	 */
	int index = 0;

	/**
	 * Times of the DirInfo given at start, used by the MN pause and play commands even after the
	 * time line moves to another file.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Zero-based channel for the SDK, set in onCreate as the channel number minus one.
	 */
	private int nChannelNum;
	private boolean _isMNType = false;
	/********************** Handler **********************/
	/** 连接控制 Handler */
	private Handler controlHandler = new Handler() {
		// Made on the main thread, so it runs there; worker threads post connect statuses here
		// instead of touching views. The SHOW_ cases read the status from the "state" key and pass
		// it on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_CONTROLS: {
				showProgressBar();
				showDetailText(R.string.playerview_detailtext_connecting);
				hideRefreshButton();
			}
			break;

			case PLAYING_CONTROLS: {
				hideProgressBar();
				hideRefreshButton();
				hideDetailText();
			}
			break;

			case SHOW_LOGINTODEVICE_STATE: {
				// 1.连接设备
				Bundle loginBundle = msg.getData();
				int loginState = loginBundle.getInt("state");
				show_loginToDevice_status(loginState);
			}
			break;

			case SHOW_CONNECTSUBTODEVICE_STATE: {
				// 2.连接子连接
				Bundle subBundle = msg.getData();
				int subState = subBundle.getInt("state");
				show_connectSubToDevice_status(subState);
			}
			break;

			case SHOW_REQUESTFILEVIDEOTODEVICE_STATE: {
				// 3.请求视频流
				Bundle giveBundle = msg.getData();
				int result = giveBundle.getInt("state");
				show_requestFileVideoFromDevice_status(result);
			}
			break;
			default:
				break;
			}
		}
	};
	/** 截图显示 */
	private Handler screenHandler=new Handler() {
		// The frame callback posts here after a snapshot frame is ready, so saving the picture and
		// the toast run on the main thread.
		@Override
		public void handleMessage(Message msg) {
			btnPhotoFileClick();
		}
	};
	/**
	 *  MN提示信息
	 */
	private Handler screenHandlerMN = new Handler() {
		// Gets the result of SDK.StartShot: what 0 shows the success toast, 1 the failure toast,
		// and any other code is ignored.
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case 0: {
						System.out.println("dbg msg = " + "成功");
						// 提示截图成功
						Toast toast = Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoSuccess, Toast.LENGTH_SHORT);
						toast.show();
					}break;
					case 1: {
						System.out.println("dbg msg = " + "失败");
						// 提示截图失败
						Toast toast = Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT);
						toast.show();
					}break;
					default: break;
				}
			}
		}
	};

	long exitTime=0;
	int tag=0;
	/**
	 * Last frame buffer that came with a positive width; the hardware-decoder snapshot path
	 * decodes its picture from it.
	 */
	byte[] I_data=null;
	/**
	 * Closes the cut overlay on the main thread: what 0 follows a finished download and judges the
	 * output file by its size, what 1 follows a search that found nothing.
	 */
	private Handler cutHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rProgressBar.setProgress(0);
				playback_cut.setClickable(true);
				framelayout_cut.setVisibility(FrameLayout.GONE);
				File file=new File(Constants.filepath);
				// A file under 100000 bytes counts as a failed cut and is deleted; a 40 KB file
				// gives the failure toast, a 2 MB file the success toast.
				if(file.length()<100000){
					file.delete();
					Toast.makeText(BackPlayerActivity.this, R.string.playback_cutfail, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(BackPlayerActivity.this, R.string.playback_cutsuccess, Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:
				playback_cut.setClickable(true);
				framelayout_cut.setVisibility(FrameLayout.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads DevCart, DirInfo, FileIndex and subAbility from the intent; DevCart and DirInfo must
	 * be present or the first getter call throws. Views, listeners, the decoder and the Monitor
	 * are set up before the login thread starts, since that thread and the frame callback read
	 * them.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_zlvss = Zlvss.getInstance();
		// 获取设备的所有属性信息
		m_devCart = (DevCart) getIntent().getSerializableExtra("DevCart");
		m_dirInfo = (DirInfo) getIntent().getSerializableExtra("DirInfo");
		m_chnNum = m_devCart.getChannelNum();
		startTime = m_dirInfo.getStartTime();
		endTime  = m_dirInfo.getEndTime();
		//获取文件列表
		dirInfoList= Common.getInstance().getDirList();

		// Without a shared file list, playback uses a one-item list holding the given DirInfo.
		if (null == dirInfoList) {
			dirInfoList = new ArrayList<DirInfo>();
			dirInfoList.add(m_dirInfo);
		}
		// current_position indexes dirInfoList and moves with seeks and file ends; m_fileIndex
		// keeps the starting index.
		current_position =this.getIntent().getIntExtra("FileIndex", 0);
		m_fileIndex = getIntent().getExtras().getInt("FileIndex");
		subAbility = getIntent().getBooleanExtra("subAbility", false);
		_isMNType = m_dirInfo.getP2ptype() == Constants.P2PType_MN;
		// 是否支持h265
		h265 = Profile.getInstance(this).getH265();
		sdk_int = android.os.Build.VERSION.SDK_INT;
		// 移除Activity的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_backplayer);

		// Only non-MN playback registers for Zlvss callbacks; MN frames reach the screen through
		// the SDK.
		if(!_isMNType) {
			// 设置 D3HH 的接口回调
			m_zlvss.setDevManagerListener(this);
		}
		//设置时间轴显示和大小
		myRectList = TimeUtil.parseToRect(dirInfoList);
		px_distance = TimeUtil.parseDirToLong(m_dirInfo);
		px_start = TimeUtil.parseTimeToPx(m_dirInfo, this);   //currentdir px
		//添加时间轴
		start = TimeUtil.transTime(m_dirInfo.getDirStartTime_year(),
				m_dirInfo.getDirStartTime_month(), m_dirInfo
						.getDirStartTime_day(), m_dirInfo
						.getDirStartTime_hour(), m_dirInfo
						.getDirStartTime_minute(), m_dirInfo
						.getDirStartTime_second());
		// end and start use the same units from TimeUtil.transTime; the frame callback maps
		// percent into them.
		end = TimeUtil.transTime(m_dirInfo.getDirEndTime_year(),
				m_dirInfo.getDirEndTime_month(), m_dirInfo
						.getDirEndTime_day(), m_dirInfo
						.getDirEndTime_hour(), m_dirInfo
						.getDirEndTime_minute(), m_dirInfo
						.getDirEndTime_second());
		// distance is the file length; each frame sets current = start + distance * percent, e.g.
		// start S, distance 600000 and percent 0.5 give S + 300000.
		distance = end - start;

		// 注册UI事件
		findView();

		// A device with sub-stream ability gets 1 here, which every file request passes to ask for
		// the sub stream.
		if (subAbility) {
			m_isSub = 1;
		}
		//选择开始时间
		playback_start=(Spinner) findViewById(R.id.playback_start);
		// Positions 0 to 3 set the cut start 5, 10, 15 or 20 seconds before the current time; any
		// other position keeps the previous value.
		playback_start.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				switch (position) {
				case 0:
					start_time=-5*1000;
					break;
				case 1:
					start_time=-10*1000;
					break;
				case 2:
					start_time=-15*1000;
					break;
				case 3:
					start_time=-20*1000;
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		time_iv=(ImageView) findViewById(R.id.timeiv_activity_backplayer);
		time_horizontal=(ScrollListenerHorizontalScrollView) findViewById(R.id.time_horizontal_activity_backplayer);
		// The scroll view uses this handler to report scroll states, and frames use it to post
		// time-line moves.
		time_horizontal.setHandler(scrollHandler);
		//设置时间轴滚动图片监听
		time_horizontal.setOnScrollStateChangedListener(new ScrollViewListener() {
			// Touch scrolls are refused with an alert while recording or while the login thread
			// runs, and then no seek happens. Every other scroll state sets isScroll so frames
			// stop moving the time line; only IDLE performs the seek.
			@Override
			public void onScrollChanged(ScrollType scrollType) {
				if(scrollType==ScrollType.TOUCH_SCROLL){
					if(m_isRecord){
						FLAlertView.showAlertDialog(BackPlayerActivity.this,
								R.string.alertMsg39);
						return;
					}
					if(!m_isCanChangeChn){
						FLAlertView.showAlertDialog(BackPlayerActivity.this,
								R.string.alertMsg1);
						return;
					}
				}

				isScroll=true;
				if(scrollType==ScrollType.IDLE){//滚动结束
					int dx=time_horizontal.getScrollX();//了解滚动到了什么位置
					int index=-1;//是第几个dirinfo段
					double percent=-1;//该dirinfo段的百分比
					// The scroll offset becomes a time of day, and the loop finds the file whose
					// [start, end) holds it; percent is the offset inside it, e.g. a file from
					// 10:00:00 to 10:10:00 and 10:02:30 give 0.25.
					long current_time=TimeUtil.calculateCurTime(dx, BackPlayerActivity.this);//dx换算成距离0点的时间，单位ms
					int size = dirInfoList.size();
					for(int i=0;i<size;i++){
						DirInfo dir=dirInfoList.get(i);
						long start=TimeUtil.getDirStartTime(dir);
						long end=TimeUtil.getDirEndTime(dir);
						if(current_time>=start&&current_time<end){
							index=i;
							percent=(current_time-start)/(double)(end-start);
							break;
						}
					}
					// Same file as before: seek within it at percent and turn the buttons back on
					// if a gap had turned them off.
					if(index==current_position){//在某一时间段移动
						if(!_isMNType) {
							m_zlvss.playback_playVideoFile_devID(
									m_devID,m_chnNum, m_dirInfo, percent);
						}
						isScroll=false;
						if(!isEnable){//暂停状态下按滚动条到时间段
							enableButton();
						}
					}else if(index==-1){//滚动条所有时间都不在列表内
						if(!_isMNType) {
							m_zlvss.playback_stopVideoFile_devID(m_devID,m_chnNum);
						}
						m_isplay_status = false;
						isScroll=false;
						if(isEnable){
							disableButton();
						}
					}else{//跳到另一个dir
						//修改成员变量参数
						current_position=index;
						m_dirInfo = dirInfoList.get(current_position);
						px_distance=TimeUtil.parseDirToLong(m_dirInfo);
						px_start=TimeUtil.parseTimeToPx(m_dirInfo, BackPlayerActivity.this);   //currentdir px
						start = TimeUtil.transTime(m_dirInfo.getDirStartTime_year(),
								m_dirInfo.getDirStartTime_month(), m_dirInfo.getDirStartTime_day(), m_dirInfo
										.getDirStartTime_hour(), m_dirInfo.getDirStartTime_minute(),
								m_dirInfo.getDirStartTime_second());
						end = TimeUtil.transTime(m_dirInfo.getDirEndTime_year(),
								m_dirInfo.getDirEndTime_month(), m_dirInfo.getDirEndTime_day(),
								m_dirInfo.getDirEndTime_hour(), m_dirInfo.getDirEndTime_minute(),
								m_dirInfo.getDirEndTime_second());
						distance = end - start;
						if(!_isMNType) {
							m_zlvss.playback_stopVideoFile_devID(m_devID,m_chnNum);
							int status=m_zlvss.playback_requestVideoFile_devID(m_devID,m_chnNum, m_dirInfo, m_isSub);
							if(status==1)
							{
								m_zlvss.playback_playVideoFile_devID(
										m_devID,m_chnNum, m_dirInfo, percent);
							}
						}
						isScroll=false;
						m_isplay_status=true;
						if(!isEnable){//暂停状态下按滚动条到时间段
							enableButton();
						}
					}
				}
			}
		});

		time_frame=(FrameLayout) findViewById(R.id.time_fram_activity_backplayer);
		// Computed now but used two seconds later, when the initial scroll runs.
		int scrollX = TimeUtil.parseTimeToPx(m_dirInfo, this);
		TimeLineView timeView = new TimeLineView(this,myRectList);
		timeView.setAlpha(50);
		time_frame.addView(timeView);
		//时间轴添加结束
		//选择结束时间
		playback_end=(Spinner) findViewById(R.id.playback_end);
		// Positions 0 to 3 set the cut end 5, 10, 15 or 20 seconds after the current time; other
		// positions keep the previous value.
		playback_end.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
				switch (position) {
				case 0:
					end_time=5*1000;
					break;
				case 1:
					end_time=10*1000;
					break;
				case 2:
					end_time=15*1000;
					break;
				case 3:
					end_time=20*1000;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//剪切页面
		framelayout_cut=(FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		linearlayout_cut=(LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		// Drawable alpha runs from 0 to 255, so 95 leaves the overlay background mostly
		// see-through.
		linearlayout_cut.getBackground().setAlpha(95);
		iv_close=(ImageView) findViewById(R.id.iv_playback_cut_close);
		rProgressBar=(RoundProgressBar) findViewById(R.id.round_progressbar);
		// 初始化Navigation的点击事件
		m_navigationBar.getBtn_left().setOnClickListener(
				new OnNavigationClickListener());
		// 初始化播控的点击事件
		OnPlayControlsClickListener playListener = new OnPlayControlsClickListener();
		m_pauseButton.setOnClickListener(playListener);   //暂停
		m_playButton.setOnClickListener(playListener);    //播放
		m_fastButton.setOnClickListener(playListener);
		m_slowButton.setOnClickListener(playListener);
		m_photoButton.setOnClickListener(playListener);
		m_recordButton.setOnClickListener(playListener);
		playback_cut.setOnClickListener(playListener);
		iv_close.setOnClickListener(playListener);
		// 初始化网络刷新的点击事件
		m_refreshButton.setOnClickListener(new OnRefreshButtonClickListener());

		m_devnameText.setText(m_devCart.getDeviceInfo().getDevname());

		SettingInfo m_setInfo = SettingDBManager.getItem();
		m_isSaveToAlbum = m_setInfo.getSaveAlbum();

		// Made here and freed in exitDeleteDevice with UninitDecoder; the Monitor and the frame
		// callback both use this handle.
		m_decoder = H264Dec.InitDecoder();
		m_singleMonitor = new Monitor();
		m_singleMonitor.setDevCart(m_devCart);
		m_singleMonitor.setTileView(m_surface);
		m_singleMonitor.setDecoder(m_decoder);
		// If the buffer cannot be allocated, onCreate stops after an alert, so the surface
		// callback, draw-rect listener, login thread and touch listener are never set up.
		try {
			m_singleMonitor.setImageData(new byte[MAX_IMG_BUFFER_SIZE]);
		}catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			FLAlertView.showAlertDialog(BackPlayerActivity.this, R.string.toast_oom);
			return;
		}
		// The surface callback, which creates avDecoder, is added only on JELLY_BEAN and above;
		// below that the frame callback always takes the software path.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			m_surface.getHolder().addCallback(this);
		}

		// Runs before each draw, so the draw rect and the zoom target size follow the surface's
		// measured size, e.g. after rotation.
		m_surface.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			// 注：onPreDraw()会被调用多次
			public boolean onPreDraw() {
				int eventwidth = m_surface.getMeasuredWidth();
				int eventheight = m_surface.getMeasuredHeight();
				newWidth = eventwidth;
				newHeight = eventheight;
				m_rect = new Rect(0, 0, eventwidth, eventheight);
				m_singleMonitor.setDrawRect(m_rect);
				return true;
			}
		});
		// Sender NONE (0) keeps an existing sub connection; the refresh button passes 1 to drop
		// and reopen it.
		startLoginRequestFileVideoThread(NONE);

		// 初始移动到当前dirinfo对应的时间点
		scrollHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				time_horizontal.smoothScrollTo(scrollX, 0);
			}
		}, 2000);

		m_surface.setOnTouchListener(new MyOnTouchListener());

		// Name pattern is MN_ then the device's DjLsh, the channel and the creation time as
		// yyyyMMddHHmmss, joined by underscores.
		String strDateTime = TimeUtil.getCurrentTime("yyyyMMddHHmmss");
		strFileName = "MN_"+m_devCart.getDeviceInfo().getDjLsh()+"_"+m_chnNum+"_"+strDateTime;
		strUUID = m_devCart.getDeviceInfo().getUuid();
		// nChannel 从0开始
		nChannelNum = m_chnNum - 1;
	}

	/**
	 * 查找View与View之间联系
	 */
	private void findView() {
		// 初始化Navigation视图
		m_navigationBar = (UINavigationBar) findViewById(R.id.navigation_backplayer);
		// mv为播控所有UI
		m_playView = findViewById(R.id.backplayer_playview);
		// sf为视频显示Surface
		m_surface = (SurfaceView) findViewById(R.id.backplayer_surface);
		// tx显示设备名称
		m_devnameText = (TextView) findViewById(R.id.backplayer_deviceinfo_txt);
		// tx显示连接请求状态
		m_detailText = (TextView) findViewById(R.id.backplayer_detailtext);
		// rb点击重新调取连接
		m_refreshButton = (ImageButton) findViewById(R.id.backplayer_refresh);
		// pb显示连接动画
		m_progressBar = (ProgressBar) findViewById(R.id.backplayer_progress);
		// 按钮布局
		backplayer_allbtn = (LinearLayout) findViewById(R.id.backplayer_allbtn);
		m_pauseButton = (ImageButton) findViewById(R.id.backview_control_pause);
		m_playButton = (ImageButton) findViewById(R.id.backview_control_play);
		m_slowButton = (ImageButton) findViewById(R.id.backview_control_slow);
		m_fastButton = (ImageButton) findViewById(R.id.backview_control_fast);
		m_photoButton = (ImageButton) findViewById(R.id.backview_control_photo);
		m_recordButton = (ImageButton) findViewById(R.id.backview_control_record);
		m_spaceButton = (ImageButton) findViewById(R.id.backview_control_space);
		lo_StartTime = (LinearLayout) findViewById(R.id.backplayer_timestart_SP);
		lo_EndTime = (LinearLayout)findViewById(R.id.backplayer_timeend_SP);
		playback_cut=(ImageButton) findViewById(R.id.backview_control_cut);
		playback_start=(Spinner) findViewById(R.id.playback_start);
		time_iv=(ImageView) findViewById(R.id.timeiv_activity_backplayer);
		time_horizontal=(ScrollListenerHorizontalScrollView) findViewById(R.id.time_horizontal_activity_backplayer);
		time_frame=(FrameLayout) findViewById(R.id.time_fram_activity_backplayer);
		playback_end=(Spinner) findViewById(R.id.playback_end);
		framelayout_cut=(FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		linearlayout_cut=(LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		iv_close=(ImageView) findViewById(R.id.iv_playback_cut_close);
		rProgressBar=(RoundProgressBar) findViewById(R.id.round_progressbar);
		// MN playback has no speed or cut control, so those controls, the spacer and the cut time
		// pickers are hidden; for other types they are shown.
		if (m_dirInfo.getP2ptype() == Constants.P2PType_MN) {
			// Each control sits in the layout with its word, so the pair is hidden.
			((View) m_fastButton.getParent()).setVisibility(View.GONE);
			((View) m_slowButton.getParent()).setVisibility(View.GONE);
			((View) playback_cut.getParent()).setVisibility(View.GONE);
			m_spaceButton.setVisibility(View.GONE);
			lo_StartTime.setVisibility(View.GONE);
			lo_EndTime.setVisibility(View.GONE);
		} else {
			m_fastButton.setVisibility(View.VISIBLE);
			m_slowButton.setVisibility(View.VISIBLE);
			playback_cut.setVisibility(View.VISIBLE);
			m_spaceButton.setVisibility(View.VISIBLE);
			lo_StartTime.setVisibility(View.VISIBLE);
			lo_EndTime.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 激活按钮
	 */
	private void enableButton(){
		m_pauseButton.setEnabled(true);
		m_playButton.setEnabled(true);
		m_slowButton.setEnabled(true);
		m_fastButton.setEnabled(true);
		m_photoButton.setEnabled(true);
		m_recordButton.setEnabled(true);
		playback_cut.setEnabled(true);
		// isEnable records the state, so the scroll handler only re-enables buttons that a gap
		// turned off.
		isEnable=true;
	}

	/**
	 * 禁用按钮
	 */
	private void disableButton(){
		m_pauseButton.setEnabled(false);
		m_playButton.setEnabled(false);
		m_slowButton.setEnabled(false);
		m_fastButton.setEnabled(false);
		m_photoButton.setEnabled(false);
		m_recordButton.setEnabled(false);
		playback_cut.setEnabled(false);
		isEnable=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitDeleteDevice instead of the default handling; every other key goes to
		// the superclass.
		boolean returnValue = true;
		switch (keyCode) {
		// 当点击手机Back键时退出回放视图
		case KeyEvent.KEYCODE_BACK:
			exitDeleteDevice();
			returnValue = false;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}


	/******************** 实 现 ********************/
	/******************** 连接./请求请求 ********************/

	/**
	 * 打开新线程运行Run方法
	 */
	/**
	 * @param sender 定制请求类型
	 */
	public void startLoginRequestFileVideoThread(final int sender) {
		// A worker thread, because the connect steps block and poll with sleeps; they report
		// through controlHandler.
		new Thread() {
			public void run() {
				runLoginRequestFileVideoThread(sender);
			}
		}.start();
	}

	// 退出删除D3连接与视频浏览
	public void exitDeleteDevice() {
		// While recording, leaving is refused with an alert. Otherwise the hardware decoder is
		// released first, m_isExit is raised for the login thread, and the stream is stopped and
		// the decoders freed before finish.
		if(m_isRecord){
			FLAlertView.showAlertDialog(BackPlayerActivity.this,
					R.string.alertMsg13);
		}else{
			if(avDecoder != null)
			{
				avDecoder.release();
				avDecoder = null;
			}

			m_isExit=true;

			if(!_isMNType) {
				m_zlvss.playback_stopVideoFile_devID(
						m_devID,m_chnNum);
			}
			// The H264 handle made in onCreate is always released; the H265 port too once type 12
			// has been latched.
			H264Dec.UninitDecoder(m_decoder);
			if(1 == h265 && frameType == 12) {
				H265Sdk.H265Unit(decPort);
				frameType = -1;
				decPort = -1;
			} else {
				if (avDecoder != null) {
					avDecoder.release();
					avDecoder = null;
				}
			}
			finish();

			// Asks for a garbage collection once the activity is finishing, after the large
			// buffers are let go.
			System.gc();
		}
	}

	/**
	 * 按钮状态类
	 */
	/**
	 * 监听播控类 暂停/播放/快放/慢放/定格/录像
	 *
	 */
	/**
	 * 暂停播放视频
	 */
	public void btnPauseFileClick() {
		// Acts only while playing; clearing m_isplay_status makes later snapshot and record clicks
		// fail until play is pressed.
		if (m_isplay_status) {
			if(!_isMNType) {
				m_zlvss.playback_pauseVideoFile_devID(m_devID);
			}
			m_isplay_status = false;
		}
	}

	/**
	 * 恢复视频播放
	 */
	public void btnPlayFileClick() {
		// Resumes on the device for non-MN files and always marks playback as running.
		if(!_isMNType) {
			m_zlvss.playback_continueVideoFile_devID(m_devID);
		}
		m_isplay_status = true;
	}

	/**
	 * 慢放视频
	 */
	public void btnSlowFileClick() {
		// Speed changes are sent only for non-MN files; the MN layout hides these buttons.
		if(!_isMNType) {
			m_zlvss.playback_slowPlayVideoFile_devID(m_devID);
		}
	}

	/**
	 * 快放视频
	 */
	public void btnFastFileClick() {
		if(!_isMNType) {
			m_zlvss.playback_quickPlayVideoFile_devID(m_devID);
		}
	}

	/**
	 * 截图
	 */
	public void btnPhotoFileClick() {
		// Saves the last drawn frame; a null bitmap means no frame has been drawn yet and shows
		// the failure toast.
		Bitmap bitmap = m_imageBitmap;
		if (bitmap == null) {
			// 提示截图失败
			Toast toast = Toast.makeText(this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// 保存位图
			MediaManager.savePicture(bitmap);
			// 保存到系统相册
			if (m_isSaveToAlbum == 1) {
				// insertImage returns a content URI string or null; a URI is turned into a file
				// path and scanned so the gallery lists it.
				String path = MediaStore.Images.Media.insertImage(
						this.getContentResolver(), bitmap, "", ""); 
				if (path != null) {
					 String filepath = SystemUtils.getFilePathByContentResolver(this, Uri.parse(path));
					 SystemUtils.scanFile(filepath, this);
				}
			}
			// 提示截图成功
			Toast toast = Toast.makeText(this, R.string.playerview_HUDMsg_photoSuccess, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * 录像
	 */
	public void btnRecordFileClick() {
		// Starting needs playback; MediaManager starts before the device recording, and stopping
		// ends the device side before MediaManager.
		if (!m_isRecord) {
			if (!m_isplay_status) {
				// 提示录像失败
				Toast toast = Toast.makeText(this, R.string.playerview_HUDMsg_videoFail, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			MediaManager.startRecord();
			if(!_isMNType) {
				m_zlvss.playback_startRecord_devID(m_devID, null);
			}
			m_isRecord = true;
		} else if (m_isRecord) {
			if(!_isMNType) {
				m_zlvss.playback_stopRecord_devID(m_devID);
			}
			MediaManager.stopRecord();
			m_isRecord = false;
			// 提示录像成功
			Toast toast = Toast.makeText(this, R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT);
			toast.show();
		}
		// The icon follows m_isRecord after either branch.
		if (m_isRecord) {
			m_recordButton
					.setImageResource(R.drawable.playback_monitor_recording);
		} else {
			m_recordButton.setImageResource(R.drawable.playback_monitor_record);
		}
	}

	/**
	 * 重新请求视频
	 */
	public void btnRefreshFileClick() {
		// Sender 1 makes the login thread drop and reopen the sub connection before requesting the
		// file.
		startLoginRequestFileVideoThread(1);
	}

	/**
	 * 录像剪切
	 */
	public void btnCutClick(){

		// Cuts only exist for non-MN files; on MN files a click does nothing.
		if(!_isMNType){

			if(m_isRecord){
				FLAlertView.showAlertDialog(BackPlayerActivity.this,
						R.string.alertMsg39);
				return;
			}
			if(!m_isCanChangeChn){
				FLAlertView.showAlertDialog(BackPlayerActivity.this,
						R.string.alertMsg1);
				return;
			}
			// 不支持H265时H265码流不能剪切
			if (h265 == 0 && 12 == frameType ) {
				Toast.makeText(MainActivity.instance, R.string.alertMsg57, Toast.LENGTH_SHORT).show();
				return;
			}
			isCancel=false;
			//起始时间
			String start_string=TimeUtil.transToString(current+start_time);
			int syear=Integer.valueOf(start_string.substring(0, 4));
			int smonth=Integer.valueOf(start_string.substring(5, 7));
			int sday=Integer.valueOf(start_string.substring(8, 10));
			int shour=Integer.valueOf(start_string.substring(11, 13));
			int sminute=Integer.valueOf(start_string.substring(14, 16));
			int ssecond=Integer.valueOf(start_string.substring(17, 19));
			//终止时间
			String end_string=TimeUtil.transToString(current+end_time);
			int eyear=Integer.valueOf(end_string.substring(0, 4));
			int emonth=Integer.valueOf(end_string.substring(5, 7));
			int eday=Integer.valueOf(end_string.substring(8, 10));
			int ehour=Integer.valueOf(end_string.substring(11, 13));
			int eminute=Integer.valueOf(end_string.substring(14, 16));
			int esecond=Integer.valueOf(end_string.substring(17, 19));
			// Stops the live stream, waits one second and starts a search;
			// devManager_didReceivedVideoFileResult fills downFileArray on the callback thread,
			// and this thread polls it.
			new Thread(){
				int try_count=0;
				boolean isExist=false;
				@Override
				public void run() {
					m_zlvss.playback_stopVideoFile_devID(
							m_devID,m_chnNum);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					//开始查找录像文件
					downFileArray=null;
					int result=
							m_zlvss.playback_searchDownloadVideoFile_devID(
									m_devID,m_chnNum, syear, smonth, sday, shour, sminute, ssecond, 
									eyear, emonth, eday, ehour, eminute, esecond);
					// Polls up to 51 times at 100 ms, about five seconds, and only while the
					// search returned a positive status; a cancel restores playback at the last
					// percent and ends the thread.
					while(result>0&&try_count<=50){
						if(downFileArray!=null){//有返回数据
							isExist=true;
							break;
						}
						if(isCancel){//手动取消
							double percent=play_percent;
							int status=
									m_zlvss.playback_requestVideoFile_devID(
											m_devID,m_chnNum, m_dirInfo, m_isSub);
							if(status==1)
							{
								m_zlvss.playback_playVideoFile_devID(
										m_devID,m_chnNum, m_dirInfo, percent);
							}
							return;
						}
						try_count++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//根据isExist值判断是否开始下载
					if(isExist){
						//开始录像
						MediaManager.startRecord();
						// Files download one after another; devManager_didReceivedVideoDownData
						// updates m_downPercent and pushes the data into MediaManager's recording,
						// and this loop waits for it to reach 1.
						for(int i=0;i<downFileArray.size();i++){
							DirInfo dirInfo=downFileArray.get(i);
							m_downPercent=0;
							m_zlvss.playback_requestDownloadVideoFile_devID(m_devID,m_chnNum, dirInfo);
							while(m_downPercent<1){
								if(isCancel){//手动取消
									m_zlvss.playback_stopVideoFile_devID(
											m_devID,m_chnNum);
									MediaManager.stopRecord();
									double percent=play_percent;
									int status=
											m_zlvss.playback_requestVideoFile_devID(
													m_devID,m_chnNum, m_dirInfo, m_isSub);
									if(status==1)
									{
										m_zlvss.playback_playVideoFile_devID(
												m_devID,m_chnNum, m_dirInfo, percent);
									}
									return;
								}
								// Overall progress counts finished files plus the current
								// fraction, e.g. three files with the second at 0.5 give (0.5 + 1)
								// / 3 = 0.5, shown as 50.
								m_curDownPercent=(m_downPercent+i)/(double)downFileArray.size();  //当前目录大小
								int progress=(int) (m_curDownPercent*100);
								rProgressBar.setProgress(progress);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							m_zlvss.playback_stopVideoFile_devID(
									m_devID,m_chnNum);
						}
						// After the last file the bar shows 100 and cutHandler closes the overlay
						// after 500 ms; the recording stops and the file is requested again at the
						// last percent.
						rProgressBar.setProgress(100);
						cutHandler.sendEmptyMessageDelayed(0, 500);
						//停止录像
						MediaManager.stopRecord();
						double percent=play_percent;
						int status=
								m_zlvss.playback_requestVideoFile_devID(
										m_devID,m_chnNum, m_dirInfo, m_isSub);
						if(status==1)
						{
							m_zlvss.playback_playVideoFile_devID(
									m_devID,m_chnNum, m_dirInfo, percent);
						}
					}else{
						// Nothing found: the overlay closes without a toast and playback resumes
						// at the last percent.
						cutHandler.sendEmptyMessage(1);
						double percent=play_percent;
						int status=
								m_zlvss.playback_requestVideoFile_devID(
										m_devID,m_chnNum, m_dirInfo, m_isSub);
						if(status==1)
						{
							m_zlvss.playback_playVideoFile_devID(
									m_devID,m_chnNum, m_dirInfo, percent);
						}
					}
				}
			}.start();
			// Runs on the main thread right after the cut thread starts; the button stays
			// unclickable until cutHandler closes the overlay.
			playback_cut.setClickable(false);
			framelayout_cut.setVisibility(FrameLayout.VISIBLE);
		}
	}

	/**
	 * 取消剪切
	 */
	private void btnCancelCut() {
		// Only raises isCancel; the cut thread sees it on its next poll and restores playback
		// itself.
		isCancel=true;
		rProgressBar.setProgress(0);
		framelayout_cut.setVisibility(FrameLayout.GONE);
	}

	// 显示连接提示
	/**
	 * 根据显示结果刷新界面UI */
	private void show_loginToDevice_status(int status) {
		// Negative statuses hide the spinner, show a message for each known code and offer
		// refresh; a negative code without a case leaves the old text. Zero or positive changes
		// nothing.
		if (status < 0) {
			hideProgressBar();
			if (status == -1) {
				showDetailText(R.string.playerview_detailtext_P2PError);
			} else if (status == -2 || status == -3) {
				showDetailText(R.string.playerview_detailtext_devFailed);
			} else if (status == -11) {
				showDetailText(R.string.playerview_detailtext_loginFailed);
			} else if (status == -12) {
				showDetailText(R.string.playerview_detailtext_devTimeout);
			} else if (status == -21) {
				showDetailText(R.string.playerview_detailtext_pwdError);
			} else if (status == -22) {
				showDetailText(R.string.playerview_detailtext_devLock);
			} else if (status == -23) {
				showDetailText(R.string.playerview_detailtext_devNoUser);
			} else if (status == -24) {
				showDetailText(R.string.playerview_detailtext_devLogged);
			}
			showRefreshButton();
		}
	}

	/**
	 * Also receives the MN connect failures; as on login, only negative statuses change the view.
	 */
	private void show_connectSubToDevice_status(int status) {
		Log.d(VSSMobile, "辅连接请求状态 = " + status);
		if (status < 0) {
			hideProgressBar();
			if (status == -1) {
				showDetailText(R.string.playerview_detailtext_P2PError);
			} else if (status == -2 || status == -3) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			} else if (status == -11) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			} else if (status == -12) {
				showDetailText(R.string.playerview_detailtext_chnTimeout);
			} else if (status == -21) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			}
			showRefreshButton();
		}
	}

	/**
	 * The spinner is hidden for every status; failures also show a message for known codes and the
	 * refresh button.
	 */
	private void show_requestFileVideoFromDevice_status(int status) {
		Log.d(VSSMobile, "请求录像视频数据状态 = " + status);
		hideProgressBar();
		if (status < 0) {
			if (status == -1 || status == -2) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			}else if (status == -11) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			} else if (status == -12) {
				showDetailText(R.string.playerview_detailtext_chnTimeout);
			} else if (status == -21) {
				showDetailText(R.string.playerview_detailtext_chnFailed);
			}
			showRefreshButton();
		}
	}

	/********************** 功 能 **********************/
	// 页面UI类
	/** 判断显示ProgressBar */
	private void showProgressBar() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	/** 判断是否隐藏ProgressBar */
	private void hideProgressBar() {
		m_progressBar.setVisibility(View.GONE);
	}

	/** 判断是否显示更新按钮 */
	private void showRefreshButton() {
		((View) m_refreshButton.getParent()).setVisibility(View.VISIBLE);
	}

	/** 判断是否隐藏更新按钮 */
	private void hideRefreshButton() {
		((View) m_refreshButton.getParent()).setVisibility(View.GONE);
	}

	/** 判断是否显示连接请求状态 */
	private void showDetailText(int resId) {
		m_detailText.setVisibility(View.VISIBLE);
		m_detailText.setText(resId);
	}

	/** 判断是否隐藏连接请求状态 */
	private void hideDetailText() {
		m_detailText.setVisibility(View.GONE);

	}

	// 连接设备类
	private void runLoginRequestFileVideoThread(int sender) {
		// MN files skip the Zlvss steps and connect through doBackPlay with the zero-based
		// channel; the result comes back on playbackConnectHandler.
		if(m_dirInfo.getP2ptype() == Constants.P2PType_MN){
			// This runs on a worker thread; the views change on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					hideDetailText();
					hideRefreshButton();
				}
			});
			doBackPlay(m_devCart.getDeviceInfo().getUuid(),m_chnNum - 1,m_dirInfo.getStartTime(),m_dirInfo.getEndTime(), m_singleMonitor,avDecoder,playbackConnectHandler);
		}else {
			// 设置UI显示正在加载
			controlHandler.sendEmptyMessage(INIT_CONTROLS);
			m_isCanChangeChn=false;
			m_status = 1;
			DeviceInfo devInfo = m_devCart.getDeviceInfo();
			int numChannel = m_devCart.getChannelNum();
			// If the main connection reports 1 but a live test fails, the device is logged out
			// before the status is read again.
			m_devID = m_zlvss
					.devmanager_get_devID_fromDeviceInfo(devInfo);
			// 测试连接
			m_status = m_zlvss.devmanager_isConnectMainToDevice(m_devID);
			if (m_status == 1) {
				if (!m_zlvss.devmanager_test_mainIsConnected(m_devID)) {
					// 若测试连接 = false，主连接退出当前设备
					m_zlvss.devmanager_logoutFromDevice_devID(m_devID);
				}
			}
			// 测试连接
			m_status = m_zlvss.devmanager_isConnectMainToDevice(m_devID);
			// Login runs only when the status is 2; any other value goes straight to the file
			// request with that status.
			if (m_status == 2) {
				// 1.登录设备并发起主连接
				m_status = m_zlvss.devmanager_loginToDevice_devID(m_devID, 0);

				Message msg = new Message();
				msg.what = SHOW_LOGINTODEVICE_STATE;
				Bundle subBundle = new Bundle();
				subBundle.putInt("state", m_status);
				msg.setData(subBundle);
				controlHandler.sendMessage(msg);

				// 2.连接子连接
				// 局部变量
				int isOn = 0;
				int bReloginSub = 0;
				if (m_status > 0) {
					// A refresh drops the sub connection so the loop below reconnects it.
					if (sender == 1) {
						bReloginSub = 1;
					}
					// 判断是否需要重新登录子连接
					if (bReloginSub == 1) {
						m_zlvss.devmanager_disconnectSubFromDevice_devID(m_devID);
					}
					// Polls every 100 ms while the sub status is 0; 2 or 3 start a connect whose
					// result is posted, and any other nonzero value is used as it is.
					while (true) {
						// 测试Login第二次连接
						m_status = m_zlvss
								.devmanager_isConnectSubToDevice(m_devID);
						if (m_status == 0) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							if (m_status == 2 || m_status == 3) {
								m_status = m_zlvss
										.devmanager_connectSubToDevice_devID(m_devID);

								Message msg2 = new Message();
								msg2.what = SHOW_CONNECTSUBTODEVICE_STATE;
								Bundle subBundle2 = new Bundle();
								subBundle2.putInt("state", m_status);
								msg2.setData(subBundle2);
								controlHandler.sendMessage(msg2);
							}
							// 主连接成功
							if (m_status > 0) {
								isOn = 1;
								for (int i = 0; i < Integer.valueOf(devInfo.getnChnNum()); i++) {
									final int index = i;
									new Thread() {
										public void run() {
											int state = m_zlvss.devmanager_isConnectVideoToDevice(m_devID, index + 1);
											if (state != 0) {
												int chn_state = m_zlvss.devmanager_connectVideoToDevice_devID(m_devID, index + 1);
												if (chn_state > 0) {
													Log.d(VSSMobile, " 通道 " + (index + 1)
															+ " 通道连接成功");
												} else {
													m_zlvss.devmanager_disconnectVideoFromDevice_devID(m_devID, index + 1);
												}
											}
										}
									}.start();
								}
							} else {
								m_zlvss.devmanager_disconnectSubFromDevice_devID(m_devID);
								m_zlvss.devmanager_logoutFromDevice_devID(m_devID);
							}
							break;
						}
					}
				} else {
					m_zlvss.devmanager_logoutFromDevice_devID(m_devID);
				}

				// Stores whether the device came online, 1 or 0, under its DjLsh.
				DeviceInfoDBManager.updateDeviceState(
						Integer.valueOf(devInfo.getDjLsh()), isOn);
			}

			// The file is requested only after a successful connect and only if the user has not
			// left; failure stops the file stream.
			if (m_status > 0 && !m_isExit) {
				// 请求视频数据
				m_status = m_zlvss.playback_requestVideoFile_devID(m_devID,
						numChannel,  m_dirInfo, m_isSub);

				Message msg = new Message();
				msg.what = SHOW_REQUESTFILEVIDEOTODEVICE_STATE;
				Bundle giveBundle = new Bundle();
				giveBundle.putInt("state", m_status);
				msg.setData(giveBundle);
				controlHandler.sendMessage(msg);

				if (m_status > 0) {
					controlHandler.sendEmptyMessage(PLAYING_CONTROLS);
					m_isplay_status = true;
				} else {
					m_zlvss.playback_stopVideoFile_devID(m_devID, numChannel);
				}
			}
		}
		// Reached on both paths, so seeks and cuts are allowed again even after a failed connect.
		m_isCanChangeChn=true;
	}

	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; it needs two
	 * pointers, so only pointer events call it.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of the first two pointers, e.g. (0,0) and (30,40) give (15,20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Moves the pivot against the finger: a drag of +20 px in x moves it by -20, and because the
	 * picture is scaled around _mid with a rate above 1, the zoomed picture moves with the finger.
	 */
	private void moveMidPoint(PointF pointCenter, PointF pointStart,
			MotionEvent event) {
		// 记录开始移动时，图片的中心坐标
		float x = pointCenter.x;
		x -= event.getX() - pointStart.x;
		float y = pointCenter.y;
		y -= event.getY() - pointStart.y;
		pointCenter.set(x, y);
	}

	/**
	 * Treats imageData as RGB_565 pixels of width by height and draws them stretched to the
	 * monitor rect, or, when zoomed, scaled to the surface size and transformed around _mid. The
	 * bitmap is kept for snapshots even if drawing fails.
	 */
	private void draw(byte[] outBuff, ByteBuffer buf, Bitmap tmpBitmap, int width,
			int height, SurfaceHolder holder, Monitor monitor, byte[] imageData) {
		int len = width * height * 2;
		byte[] bitmapData = new byte[len];
		// 初始化位图
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		if (bitmapData != null) {
			// 将解码数据包装为buf
			buf = ByteBuffer.wrap(imageData);
			// bitmap根据buf数据更新
			bitmap.copyPixelsFromBuffer(buf);
		}

		// 创建bitmap缩放的实例
		Matrix matrix = new Matrix();
		Canvas canvas = null;
		try {
			// 获得Canvas
			canvas = holder.lockCanvas();
			if (canvas != null) {
				// 获取绘图区域
				Rect rect = monitor.getDrawRect();

				// 设置缩放比例
				matrix.setScale(rate, rate, _mid.x, _mid.y);
				// 判断当前是否在缩放操作
				if (rate > 1f) {
					// Zoomed path: the frame is first stretched to the surface size, then the
					// matrix scales it by rate around _mid.
					Bitmap newBitmap = scaleBitmap(bitmap);
					// 获取缩放后图片的宽度
					int widthrate = newBitmap.getWidth();
					// _end minus _start is zero after a drag, since both are set to the same
					// point, so the pan comes from moving _mid.
					matrix.postTranslate(_end.x - _start.x, _end.y - _start.y);
					canvas.drawRect(rect, new Paint());
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(newBitmap, matrix, null);
					// 缩小以后图片被复位
				} else {
					// 将图片绘制在Canvas上
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(bitmap, null, rect, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 设置imageBitmap
			monitor.setImageBitmap(bitmap);
			m_imageBitmap = bitmap;
			// 将绘制图片解锁
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Stretches a frame to the measured surface size, e.g. 640x360 into 1280x720 scales by 2.0
	 * both ways.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		// 获取这个图片的宽和高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 定义预转换成的图片的宽度和高度
		int newWidth = this.newWidth;
		int newHeight = this.newHeight;
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	/** 横竖屏切换 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Portrait shows the bar, name and buttons; landscape hides them so the surface fills the
		// screen. Both reset the zoom and the drag.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_navigationBar.setVisibility(View.VISIBLE);
			m_devnameText.setVisibility(View.VISIBLE);
			backplayer_allbtn.setVisibility(View.VISIBLE);
			m_surface.setOnTouchListener(new MyOnTouchListener());
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_navigationBar.setVisibility(View.GONE);
			m_devnameText.setVisibility(View.GONE);
			backplayer_allbtn.setVisibility(View.GONE);
			m_surface.setOnTouchListener(new MyOnTouchListener());
		}
		rate = 1.0f;
		_start.set(0, 0);
		_end.set(0, 0);
	}

	/**
	 * 监听当销毁时执行 */
	@Override
	protected void onDestroy() {
		// stopMN closes the channel only for a playing MN file; SDK.StopAllAndClearStatus runs for
		// every type.
		super.onDestroy();
		m_imageData = null;

		if (m_imageBitmap != null) {
			m_imageBitmap.recycle();
		}
		stopMN();
		SDK.StopAllAndClearStatus();
	}

	/**
	 * 实现的接口
	 *
	 */
	/** 设备回调函数 */
	@Override
	public void devManager_didReceivedVideoData(int devID, int nChannel,
			byte[] data, int len, int width, int height, int bReserve,
			int nFrameRate, int totalRate, long framNO, int codectype) {
	}

	@Override
	public void devManager_didReceivedAudioData(int devID, int nChannel,
			byte[] data, int len, int sample) {
	}

	@Override
	public void devManager_didReceivedAlarmInfo(int devID, int alarmType,
			byte[] data, int len) {
	}

	/** 录放回调函数 */
	@Override
	public void devManager_didReceivedVideoFileData(int devID, byte[] data,
			int len, int width, int height, double percent,int codecType) {
		// Frames with a positive width are kept for the hardware-path snapshot.
		if (width > 0) {
			I_data=data;
		}
		// On JELLY_BEAN and above, frames are dropped until surfaceChanged has made avDecoder, and
		// the position update below is skipped with them.
		if(sdk_int >= Build.VERSION_CODES.JELLY_BEAN && avDecoder == null)return;

		// Software path: on older platforms, or when the hardware decoder reports it cannot
		// decode.
		if (sdk_int < Build.VERSION_CODES.JELLY_BEAN || !avDecoder.isCanDecode()) {
			int[] frameParam = new int[4];
			// 单个通道数据
			byte[] bmpBuff = null;
			int bmpBuffOffset = 0;
			ByteBuffer bytBuffer = null;
			Bitmap bmp = null;
			Monitor monitor = m_singleMonitor;
			long handle = m_decoder;
			byte[] outBuff = m_imageData;
			SurfaceView surfaceView = m_surface;

			// 进行资源锁定
			m_decoderLock.lock();
			// The first frame of codec type 12 with h265 enabled opens an H265Sdk port at that
			// frame's size; isInIt keeps it to one open, so later frames reuse the first size.
			if (1 == h265 && 12 == codecType &&  isInIt == 0) {
				int m_decPort = H265Sdk.H265Init(width, height, 0);
				System.out.println("m_decPort; = " + m_decPort);
				width_h265 = width;
				height_h265 = height;
				frameType = codecType;
				decPort = m_decPort;
				isInIt = 1;
			}
			int nRet = 0;
			// This branch is chosen by the latched frameType, not by this frame's codecType.
			// Once type 12 has been seen, every later frame goes to H265ToYuv.
			if (1 == h265 && 12 == frameType) {
				// H265解码函数
				nRet = H265Sdk.H265ToYuv(decPort, data, len, outBuff);
				System.out.println("h265ToYuv = " + nRet);
				m_decoderLock.unlock();
				if (nRet > 0) {
					SurfaceHolder holder = surfaceView.getHolder();
					// 调整码流数据
					bmpBuffOffset = 0;
					// RGB_565 takes two bytes per pixel, e.g. 1920x1080 needs 4147200 bytes.
					bmpBuff = new byte[width_h265 * height_h265 * 2];
					bmp = Bitmap.createBitmap(width_h265, height_h265,Bitmap.Config.RGB_565);
					if (bmpBuff != null) {
						System.arraycopy(outBuff, bmpBuffOffset, bmpBuff, 0, width_h265 * height_h265 * 2);
						bytBuffer = ByteBuffer.wrap(outBuff);
						bmp.copyPixelsFromBuffer(bytBuffer);
					}

					Canvas canvas = null;
					try {
						// 获得Canvas
						canvas = holder.lockCanvas();
						if (canvas != null) {
							// 设置背景色为黑色
							canvas.drawColor(Color.BLACK);
							Rect rect = m_rect;
							// 按绘制区域绘制位图
							canvas.drawBitmap(bmp, null, rect, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						m_imageBitmap = bmp;
						// 将绘制图片解锁
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			} else {
				// 进行H264解码和图片绘制
				nRet = H264Dec.DecoderNalV2(handle, data, len, width, height, 1, frameParam, outBuff);

				// 进行资源解锁
				m_decoderLock.unlock();
				if (nRet > 0) {
					SurfaceHolder holder = surfaceView.getHolder();
					int srcWidth = frameParam[2];
					int srcHeight = frameParam[3];
					if (srcWidth > 0 && srcHeight > 0) {
						draw(bmpBuff, bytBuffer, bmp, srcWidth, srcHeight, holder,
								monitor, outBuff);
					}

					// isShot clears only when a frame decodes, so a snapshot waits for the next
					// good frame.
					if (isShot) {
						isShot = false;
						// 显示截图内容，显示成功与否
						screenHandler.sendEmptyMessage(0);
					}
				}
			}
		} else {
			// 硬件解码
			avDecoder.offerDecoder(data, len);
			if (isShot) {
				screenCount++;
				// Tries on up to 49 frames; after that the wait ends and screenHandler runs with
				// whatever m_imageBitmap holds, which shows the failure toast when it is null.
				if (screenCount < 50) {
					m_imageBitmap = MediaManager.getScreenBitmap(m_decoderLock, m_decoder, I_data, width, height, 1,
							m_imageData, len);
					if (m_imageBitmap != null) {
						isShot = false;
						screenCount = 0;
						screenHandler.sendEmptyMessage(0);
					}
				} else {
					isShot = false;
					screenCount = 0;
					screenHandler.sendEmptyMessage(0);
				}
			}
		}

		// Both decoders: the position, the next file and the time line follow each frame.
		play_percent = percent;

		// current is the play time that the cut window is built around.
		current = (long) (distance * percent) + start;

		// A percent of exactly 1.0 moves to the next DirInfo: the index advances, the next file is
		// requested on a worker thread and the time-line fields are recomputed. Past the last file
		// the callback returns without scrolling.
		if (percent == 1.0) { //当前状态连续播放
			final int chnNum= m_devCart.getChannelNum();
			current_position++;
			if(current_position>=dirInfoList.size()){
				return;
			}
			m_dirInfo = dirInfoList.get(current_position);   //下一个dir
			// The thread reads current_position when it runs, not when it is made.
			new Thread(){
				@Override
				public void run() {
					m_zlvss.playback_requestVideoFile_devID(
							m_devID,chnNum, dirInfoList.get(current_position), m_isSub);
				}
			}.start();
			px_distance = TimeUtil.parseDirToLong(m_dirInfo);  //下一个dir时间转px
			px_start = TimeUtil.parseTimeToPx(m_dirInfo, this);  //下一个dir时间转px
			start = TimeUtil.transTime(m_dirInfo.getDirStartTime_year(),
					m_dirInfo.getDirStartTime_month(), m_dirInfo.getDirStartTime_day(), m_dirInfo
							.getDirStartTime_hour(), m_dirInfo.getDirStartTime_minute(),
					m_dirInfo.getDirStartTime_second());
			end = TimeUtil.transTime(m_dirInfo.getDirEndTime_year(),
					m_dirInfo.getDirEndTime_month(), m_dirInfo.getDirEndTime_day(),
					m_dirInfo.getDirEndTime_hour(), m_dirInfo.getDirEndTime_minute(),
					m_dirInfo.getDirEndTime_second());
			distance = end - start;
		}

		if (!isScroll) {
			// e.g. px_start 3600, px_distance 300 and percent 0.5 scroll to 3750 after 100 ms.
			final int px_scroll = (int) (px_distance*percent + px_start);
			scrollHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					time_horizontal.smoothScrollTo(px_scroll, 0);
				}

			}, 100);
		}
	}

	@Override
	public void devManager_didReceivedAudioFileData(int devID, byte[] data,
			int len, int sample) {
	}

	/**
	 * 录像文件查询结果回调
	 */
	@Override
	public void devManager_didReceivedVideoFileResult(int devID,
			ArrayList<DirInfo> array) {
		// The cut thread polls downFileArray; a non-null value ends its search wait.
		downFileArray=null;
		downFileArray=array;
	}

	@Override
	public void devManager_didReceivedRecordData(int devID, int nChannel,
			byte[] data, int len, int sample, int channels, int primPos) {
		// Record data is pushed only while recording; download data below is pushed always, since
		// the cut starts the recording itself.
		if (m_isRecord)
			MediaManager.pushRecordData(data, len, sample, channels, primPos);
	}

	@Override
	public void devManager_didReceivedVoiceTalkData(int devID, byte[] data,
			int len, int sample) {
	}

	/**
	 * 下载回调
	 */
	@Override
	public void devManager_didReceivedVideoDownData(int devID, byte[] data,
			int len, int sample, int channels, int primPos, double downPercent) {
		// Read by the cut thread to know when a file has finished, at 1.
		m_downPercent = downPercent;
		MediaManager.pushRecordData(data, len, sample, channels, primPos);
	}
	
	private class OnNavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The navigation view's tag must parse as an int; tag 1 means exit.
			int sender = Integer.parseInt(v.getTag().toString());
			switch (sender) {
			case 1: {
				exitDeleteDevice();
				break;
			}
			default: break;
			}
		}
	}

	/** 播控点击监听 */
	private class OnPlayControlsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// MN files send SDK.PlaybackCtrl with cmd 3 on pause and 4 on play, using the connect
			// session and the first file's times; other types use the Zlvss methods.
			switch (v.getId()) {

			case R.id.backview_control_pause: {
                    if (m_dirInfo.getP2ptype() == Constants.P2PType_MN){
                        cmd = 3;
                        SDK.PlaybackCtrl(sessionId,index, "",startTime, endTime, nChannelNum, cmd);
                    } else {
                        btnPauseFileClick();
                    }
			}
			break;

			case R.id.backview_control_play: {
			    if (m_dirInfo.getP2ptype() == Constants.P2PType_MN){
                    cmd = 4;
                    SDK.PlaybackCtrl(sessionId,index, "",startTime, endTime, nChannelNum, cmd);
                }else {
                    btnPlayFileClick();
                }
			}
			break;

			case R.id.backview_control_slow: {
				btnSlowFileClick();
			}
			break;

			case R.id.backview_control_fast: {
				btnFastFileClick();
			}
			break;

			// Needs playback: MN files take the shot in the SDK, with the result sent to
			// screenHandlerMN; other types set isShot so the frame callback saves the next frame.
			case R.id.backview_control_photo: {
                if (m_isplay_status) {
                    if (m_dirInfo.getP2ptype() == Constants.P2PType_MN) {
                        SDK.StartShot(strUUID, nChannelNum, screenHandlerMN, false);
                    }else {
                            isShot = true;
                    }
                } else {
                    Toast toast = Toast.makeText(BackPlayerActivity.this,
                            R.string.playerview_HUDMsg_photoFail,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
			}
			break;

			case R.id.backview_control_record: {
				// With h265 off and codec type 12 latched, recording is refused with a toast.
				if (h265 == 0 && 12 == frameType ) {
					Toast.makeText(MainActivity.instance, R.string.alertMsg56, Toast.LENGTH_SHORT).show();
					return;
				}
				if(m_dirInfo.getP2ptype() != Constants.P2PType_MN) {
					btnRecordFileClick();
				} else {
					// MN recording toggles on each click while playing: the icon changes first,
					// and a nonzero result from StartRecord shows the failure toast.
					if (m_isplay_status) {
						if (m_isRecord) {
							m_isRecord = false;
							m_recordButton.setImageResource(R.drawable.playback_monitor_record);
							// 终止录像
							SDK.StopRecord(strFileName,strUUID, nChannelNum);
							// 提示录像成功
							Toast toast = Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_videoSuccess,	Toast.LENGTH_SHORT);
							toast.show();
						} else {
							//开启录像
							m_isRecord = true;
							m_recordButton.setImageResource(R.drawable.playback_monitor_recording);
							int nRet = SDK.StartRecord(strFileName, strUUID, nChannelNum);
							if (nRet != 0) {
								// 提示录像失败
								Toast toast = Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_videoFail, Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				}
			}
			break;

			case R.id.backview_control_cut:
				// The same codec check makes a cut click do nothing, without a toast.
				if (h265 == 0 && 12 == frameType ) {
					return;
				}
				btnCutClick();
				break;
			case R.id.iv_playback_cut_close:
				btnCancelCut();
				break;
			default:
				break;
			}
		}
	}

	private class OnRefreshButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the refresh button is handled; any other view ID is ignored.
			switch (v.getId()) {
			case R.id.backplayer_refresh: {
				btnRefreshFileClick();
			}
			break;

			default:
				break;
			}
		}
	}

/********************** 监 听 **********************/
	// 检测手势方法
	private class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN starts a drag and a second pointer starts a zoom around the midpoint.
			// Moves either pan the pivot or set rate to oldRate times the distance ratio, e.g. 1.5
			// with fingers going from 100 to 200 px gives 3.0. rate is kept at 1 or more, and
			// ACTION_UP stores it.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				_start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > 10f) {
					// 记录 _mid
					midPoint(_mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// 记录当前坐标位置
					moveMidPoint(_mid, _start, event);
					// 重新设置 Start位置
					_start.set(event.getX(), event.getY());
					// 根据前后代码耦合性，通过修改最终位置 _end，来跟随 _start的改变而更改
					_end.set(event.getX(), event.getY());
				}
				// 多点移动
				else if (mode == ZOOM) {
					// 实时获取ActionDown之后两点之间的长度
					float newDist = spacing(event);
					// 如果图片已经被缩放，但不想继续缩放，需要对图片进行缩放大小的限制。
					if (newDist > 10f) {
						//图片是累加
						rate = oldRate * (newDist / oldDist);
					}
				}
				if (rate < 1f) {
					rate = 1f;
				}
				break;
			case MotionEvent.ACTION_UP:
				oldRate = rate;
				break;
			}
			// Returning true keeps the surface receiving the rest of the gesture.
			return true;
		}
	}
//======================================================== D3Net =====================================================//
	public synchronized void doBackPlay(String strID, int nChannel ,String startTime , String endTime ,Monitor monitor , AVDecoder avDecoder, Handler connectHandler){
		// Synchronized on the activity so two connects do not overlap; a nonzero connect result
		// counts toward p2p_Count, and the third failure reports the error and resets the count.
		try {
			SDK.SetDecoderModel(1);
			SDK.DataSourceDeviceType(0);

			int nRet = SDK.connectChannelP2P_device(strID, nChannel, monitor,avDecoder,playbackConnectHandler);
			if (nRet != 0) {
				p2p_Count++;
				if (p2p_Count == 3) {
					errorP2PConnect(nRet);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	private Handler playbackConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Connect statuses come as what 0; what 13 is the SDK's "playing" notice for each frame.
			if (msg.what != 0) {
				return;
			}
			Bundle bdData = msg.getData();
			System.out.println("dbg bdData = " + bdData.toString());
			// Context becomes sessionId, which the MN pause and play commands use.
			long lContext = bdData.getLong("Context");
			sessionId = lContext;
			int nChannelIndex = bdData.getInt("ChannelIndex");
			int nStatus = bdData.getInt("Status");
			// 主连接信息标识
			if (nStatus == 0x00) {
				SDK.SetDecoderModel(1,lContext);
				_playId = SDK.PlaybackCtrl(lContext, 0, "",m_dirInfo.getStartTime(), m_dirInfo.getEndTime(), nChannelIndex, 1);
				if (_playId >= 0){
					m_isplay_status = true;
	                Message msg1 = new Message();
					msg1.what = PLAYING_CONTROLS;
					controlHandler.sendMessage(msg1);
				} else {
					Message msg2 = new Message();
					msg2.what = SHOW_CONNECTSUBTODEVICE_STATE;
					Bundle subBundle = new Bundle();
					subBundle.putInt("state", -2);
					msg2.setData(subBundle);
					controlHandler.sendMessage(msg2);
				}
			} else {
				// 连续失败3次后提示错误
				p2p_Count++;
				if (p2p_Count == 3) {
					errorP2PConnect(nStatus);
				}
			}
		}
	};
	/**
	 * Draws the SDK renderer's shared bitmap under the renderer's lock, from its source rect into
	 * its destination rect, onto surfaceHolder.
	 */
	public void drawBitmap() {
		if (ViESurfaceRenderer.bitmap != null) {
			try {

				ViESurfaceRenderer.lckBitmap.lock();
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					// 视频数据转为bitmap后，显示到自定义控件中
					canvas.drawBitmap(ViESurfaceRenderer.bitmap,
							ViESurfaceRenderer.srcRect,
							ViESurfaceRenderer.dstRect, null);
				}
				if (canvas != null) {
					// 更新屏幕显示内容
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				ViESurfaceRenderer.lckBitmap.unlock();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Sends the device's JSON packet with type 1 to the SDK, posts the status as a sub-connection
	 * failure and resets p2p_Count, so three more failures are needed before the next report.
	 */
	private void errorP2PConnect(int nRet) {
		// 返回错误状态
		SDK.SendJsonPck(1, SDK.getJsonString(m_devCart.getDeviceInfo().getUuid()));
		Message msg = new Message();
		msg.what = SHOW_CONNECTSUBTODEVICE_STATE;
		Bundle bundle = new Bundle();
		bundle.putInt("state", nRet);
		msg.setData(bundle);
		controlHandler.sendMessage(msg);
		p2p_Count = 0;
	}
	/**
	 * 错误的收发状态 */
	private int p2p_Count = 0;

	/**
	 * Acts only for a playing MN file: clears the renderer buffer, frees the Monitor's decoders
	 * and bitmap, closes the channel with the zero-based number and finishes. Exceptions are
	 * swallowed, so a failure partway leaves the later steps undone.
	 */
	public void stopMN(){
		if (m_isplay_status) {
			if(m_dirInfo.getP2ptype() == Constants.P2PType_MN) {
				try {
					if (ViESurfaceRenderer.instance != null) {
						ViESurfaceRenderer.instance.ClearBuffer();
					}
					if (m_singleMonitor != null) {
						if (m_singleMonitor.getAVDecoder() != null) {
							m_singleMonitor.getAVDecoder().stopDecoder();
							m_singleMonitor.getAVDecoder().release();
						}
						m_singleMonitor.setAVDecoder(null);
						m_singleMonitor.imageData = null;
						m_singleMonitor.stopSoftDecoder();
						m_singleMonitor.imageBitmap.recycle();
						m_singleMonitor.imageBitmap = null;
						m_singleMonitor = null;
					}

					m_imageData = null;
					m_surface = null;
					surfaceHolder = null;
					m_isplay_status = false;
					_play = 0;
					SDK.CloseChannel(m_devCart.getDeviceInfo().getUuid(), m_chnNum - 1);
					finish();
					System.gc();
				} catch (Exception e) {
				}
			}
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// avDecoder is made once, on the first surfaceChanged, at the size in Constants; later
		// calls keep it, and the Monitor gets the same instance.
		if (avDecoder == null) {
			avDecoder =new AVDecoder(holder.getSurface(), Constants.width, Constants.height);
			m_singleMonitor.setAVDecoder(avDecoder);
		}
		// MN pictures decoded on the native side are drawn on this view.
		if (ViESurfaceRenderer.instance != null) {
			ViESurfaceRenderer.instance.SetSigleSurfaceHolder(holder);
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}




}
