/*
 * Wraps a native peer-to-peer video library behind a static facade. SafeInit loads and initialises
 * the library once, then logs in, and ConnectChannelP2P opens a device channel. Status reports,
 * JSON command replies and frame data arrive in OnStatus, OnCommand and onData. Each device
 * channel is named by a "uuid_index" key mapped to a numeric channel id, and string-keyed maps
 * guarded by _InformationLock hold each channel's decoder, surface, monitor, play context and
 * decode flags. onData feeds frames into a per-channel AVDecoder, switches channels to soft
 * decoding when asked, and takes snapshots on request. JSON requests go out through SendJsonPck as
 * "uuid|json", and OnCommand forwards the replies to stored Handlers through SendMessage.
 */
package P2P;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.valbevan.vssmobile.decoder.AVDecoder;
import com.valbevan.vssmobile.entity.Monitor;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.MyFile;
import com.valbevan.vssmobile.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;


/**
 * All state is static, so every SDK instance, including the one SafeInit registers for frame
 * callbacks, shares the same channel maps, handlers and login flags.
 */
public class SDK {

	/**
	 * Error is -1 and GW_ERRCODE_SUCESS is 0; every other GW_ code here is -871 or below.
	 */
	public static final int Error = -1;
	public static final int GW_ERRCODE_SUCESS = 0;
	public static final int GW_ERRCODE_LOGIN_FAILED						=-1000;
	public static final int GW_ERRCODE_LOGIN_TIMEOUT					=-999;
	public static final int GW_ERRCODE_LOGIN_IDM_TIMEOUT				=-998;
	public static final int GW_ERRCODE_IDM_INIT_FAILD					=-997;
	public static final int GW_ERRCODE_IDM_REGISTER_CONFLICT			=-996;
	public static final int GW_ERRCODE_UNLOGIN							=-1999;
	public static final int GW_ERRCODE_UPGRADE_PROGRAM					=-1998;
	public static final int GW_ERRCODE_DEV_UNSUPORT						=-1997;
	public static final int GW_ERRCODE_P2P_LINK_FAILD					=-895;
	public static final int GW_ERRCODE_P2P_TIMEOUT						=-894;
	public static final int GW_ERRCODE_P2P_DISCONNECT					=-897;
	public static final int GW_ERRCODE_P2P_DEST_DISCONNECT				=-896;
	public static final int GW_ERRCODE_TRANS_DISCONNECT					=-890;
	public static final int GW_ERRCODE_TRANS_TIMEOUT					=-888;
	public static final int GW_ERRCODE_TRANS_LINK_FAILD				=-889;
	public static final int GW_ERRCODE_TRANS_FAILD						=-893;
	public static final int GW_ERRCODE_SEND_JSON_PKT_FAID				=-873;
	public static final int GW_ERRCODE_START_UPGRADE_WAIT				=-871;
	public static final int GW_ERRCODE_START_UPGRADE_FAILD				=-872;
	public static final int GW_ERRCODE_HEARTBEAT_SEND_FAILD				=-874;
	public static final int GW_ERRCODE_HEARTBEAT_FAILD				    =-875;
	public static final int GW_ERRCODE_SNAPSHOT_UPLOAD_FAILD			=-876;
	public static final int GW_ERRCODE_SNAPSHOT_FAILD					=-877;
	public static final int GW_ERRCODE_MEDIA_UPLOAD_FAILD				=-878;
	public static final int GW_ERRCODE_ALARM_TIMEOUT					=-879;
	public static final int GW_ERRCODE_ALARM_UPLOAD_FAILD				=-880;
	public static final int GW_ERRCODE_ALARM_WAIT						=-881;
	public static final int GW_ERRCODE_ALARM_FAILD						=-882;
	public static final int GW_ERRCODE_P2P_SEND_DATA_UNSUPORT_TYPE     =-883;
	public static final int GW_ERRCODE_P2P_SEND_DATA_DISCONNECT 	   =-884;
	public static final int GW_ERRCODE_P2P_SEND_DATA_FAILD 	   	       =-885;
	public static final int GW_ERRCODE_P2P_SEND_MSG_DISCONNECT 	   	   =-886;
	public static final int GW_ERRCODE_P2P_SEND_MSG_FAILD 	   	       =-887;
	public static final int GW_ERRCODE_TRANS_UNSUPPORT_TYPE 		   =-892;
	public static final int GW_ERRCODE_TRANS_INIT_FAILD 		   	   =-891;
	public static final int GW_ERRCODE_P2P_FAILD 		   	           =-900;
	public static final int GW_ERRCODE_P2P_UNSUPPORT_TYPE 		       =-899;
	public static final int GW_ERRCODE_P2P_INIT_FAILD                  =-898;
	public static final int GW_SESSION_UNLINK                  		   =-2000;

	/**
	 * Paging results, kept apart from the GW_ codes in the range -100 to -102.
	 */
	public static final int Err_refresh                                   =-100;
	public static final int Err_SER_FAIL								  =-101;
	public static final int Err_Last_page								  =-102;
	
	/**
	 * Set once SafeInit has loaded and initialised the native library and cleared by SafeUnInit;
	 * both read and write it under _InitLoginLock.
	 */
	private static boolean			_SDKHaveInit = false;
	/**
	 * Set only by a successful LoginServer attempt. Cleared by SafeUnInit, and by OnStatus on a
	 * login failure or server disconnect, which is why ConnectChannelP2P checks it again before
	 * connecting.
	 */
	private static boolean          _SDKHaveLogin = false;
	/**
	 * _InitLoginLock serialises init, login, connect and channel close, and _InformationLock
	 * guards the per-channel maps. Both are reentrant, which matters because several holders of
	 * _InformationLock call GetChannelIDByKey, and it takes the lock again.
	 */
	private static Lock				_InitLoginLock = new ReentrantLock();
	private static Lock				_InformationLock = new ReentrantLock();
	private static int				_playChannelIndex = -1;				
	///保存用户的ID
	private static String           _UserID = "";
	///保存用户名称
	private static String           _UserName = "";
	///保存用户密码	
	private static String           _Password = "";
	/**
	 * A single handler receives connect status and playing messages for every channel; the last
	 * successful ConnectChannelP2P or connectChannelP2P_device replaces it.
	 */
	private static Handler			_ConnectChannelP2PHandler = null;
	/**
	 * Receives playback-list replies (action 106) from OnCommand; set by
	 * StartGetPlayBackRecordList.
	 */
	private static Handler			_PlayBackVideoHandler = null;
	/**
	 * These per-channel maps are keyed by the decimal text of the numeric channel id, so channel 7
	 * is stored under "7" and every lookup builds its key with "" + id.
	 */
	private static Map<String, Object>		_RealPlayDecoder = new HashMap<String, Object>();		///每个通道对应的硬解码
	private static Map<String, Object>		_RealPlayMonitor = new HashMap<String, Object>();		///每个通道对应的监控数据
	private static Map<String, Object>		_RealPlaySurface = new HashMap<String, Object>();		///每个通道对应的显示Surface
	/**
	 * _ChannelKeyID maps "uuid_index" to the id text and _ChannelIDKey maps it back;
	 * GetChannelIDByKey keeps both in step.
	 */
	private static Map<String, String>		_ChannelKeyID = new HashMap<String, String>();			///通道与KEY对应
	private static Map<String, String>		_ChannelIDKey = new HashMap<String, String>();			///通道与KEY反向对应	
	/**
	 * Values are the long contexts OnStatus stores on a successful connect. A missing entry reads
	 * as context 0, which callers treat as not connected.
	 */
	private static Map<String, Object>		_ChannelPlayContext = new HashMap<String, Object>();	  //通道与播放标志
	/**
	 * Per-channel flag recording whether P2PCreateChannel succeeded.
	 */
	private static Map<String, Object>      _CreateChannelState = new HashMap<String, Object>();	//通道与是否已创建标志
	/**
	 * True once a channel has been switched to soft decoding through SetDecoderModel(1, context),
	 * so onData sends that switch only once.
	 */
	private static Map<String, Object>      _ChannelDecodeType = new HashMap<String, Object>();	//通道的同步解码的状态
	/**
	 * True after the channel's first I-frame has arrived; until then onData drops non-I-frames.
	 */
	private static Map<String, Object>		_ChannelIFrameStatus = new HashMap<String, Object>();//通道的IFrame的状态
	/**
	 * Set on the first I-frame; cleared by CloseChannel and RemoveCreateChannelState but not by
	 * RemoveChannelPlayContext.
	 */
	private static Map<String, Object>      _ChannelHaveDataStatus = new HashMap<String, Object>();	//通道是否已收到数据的状态
	/**
	 * The last channel id handed out. Ids start at 1 and are not reused, since nothing in this
	 * class resets the counter, not even SafeUnInit.
	 */
	private static int						_MaxChannelID = 0;
	/**
	 * Notified with an empty message, what 0, when OnCommand sees code 8 or OnStatus sees value 3.
	 */
	private static Handler					_ServerOfflineNotifer = null;
	/**
	 * While false, LoginServer's loop makes no attempt; StopAllAndClearStatus clears it for the
	 * length of its closing pass.
	 */
	private static boolean					_MustLoginServer = true;
	/**
	 * Counts the I-frames tried for a pending snapshot; onData gives up on the 50th.
	 */
	private static int						_screenCount = 0;
	/**
	 * Snapshot request state: onData captures only when _isShot is set and the frame belongs to
	 * _ShotChannelID, then reports to _ShotHandler and clears all three.
	 */
	private static boolean 					_isShot = false;
	private static long 					_ShotChannelID = -1;
	private static Handler 					_ShotHandler = null;
	/**
	 * Receives device settings, as what 1, when an action 101 reply carries cam_conf.
	 */
	private static Handler 					_ReceiveDeviceSettingHandler = null;
	/**
	 * Receives save results for action 101 replies with method 0 and type 2: what 0 on success, 3
	 * otherwise.
	 */
	private static Handler 					_SaveDeviceSettingHandler = null;
	/**
	 * Receives action 104 cover replies. StartShot passes null here, so those replies are dropped.
	 */
	private static Handler                  _RefreshCoverHandler = null;
	/**
	 * Serialises SendMessage so that messages from callbacks and from API calls are posted one at
	 * a time.
	 */
	private static Lock				m_SendMessageLock = new ReentrantLock();	
	private static String[] strArr;
	/**
	 * Login server host, passed to Login together with a fixed port and mode 3.
	 */
	private static final String MN_CMShostUrl = "cms.p2pservice.example";
	
	/**
	 * Open debug output files keyed "S_" + context; SafeUnInit closes the ones still open.
	 */
	private static Map<String, Object>      _WriteFileList = new HashMap<String, Object>();
	private static Lock					_DrawH265Lock = new ReentrantLock();
	
	/**
	 * SafeInit passes it the name of the frame method, onData.
	 */
	public native void SetCallback(String strCallBack);
	
	/////////////////////////////////////////////////////////////////////////////////
	private static int INIT_SINGLE_CONTROLS = 1;
	private static int PLAYING_SINGLE_CONTROLS = 2;
	private static int STOP_SINGLE_CONTROLS = 3;
	private static int PLAYING_SINGLE_BUTTONS = 4;
	private static int FAIL_PLAYING_SINGLE_BUTTONS = 5;
	private static int STOP_SINGLE_BUTTONS = 6;
	/////////////////////////////////////////////////////////////////////////////////			
	private static int INIT_MULTI_CONTROLS = 11;
	private static int INIT_EACHVIEW_CONTROLS = 12;
	/**
	 * The what code onData posts with Status 1 when a channel starts playing.
	 */
	private static int PLAYING_EACHVIEW_CONTROLS = 13;
	private static int STOP_EACHVIEW_CONTROLS = 14;
	private static int CLOSE_EACHVIEW_CONTROLS = 15;
	private static int PLAYING_EACHVIEW_BUTTONS = 16;
	private static int STOP_EACHVIEW_BUTTONS = 17;
	/////////////////////////////////////////////////////////////////////////////////	
	private static int SHOW_LOGINTODEVICE_STATE = 21;
	private static int SHOW_CONNECTSUBTODEVICE_STATE = 22;
	private static int SHOW_CONNECTVIDEOTODEVICE_STATE = 23;
	private static int SHOW_REQUESTVIDEOTODEVICE_STATE = 24;
	public	static boolean isInitDecoder = false;
	public static int _createChnlFlag = -1;
	public static boolean analogPic = false;
	public static int nFrameRate = 20;
	public static int _bitrate = 80000000;
	public static int _width = 352;
	public static int _height = 288;
	public static int _manufactorType = 0;
	public static int _flag = 0;
	private int m_H265DataCount = 1;
	/**
	 * 判断SDK是否完成了初始化
	 * 
	 * @return
	 */

	public static boolean isInited() {
		return _SDKHaveInit;
	}
	
	/**
	 * 判断是否登陆到服务器
	 * 
	 * @return
	 */
	
	public static boolean isLogin() {
		return _SDKHaveLogin;
	}
	
	/**
	 * 保存登陆到服务器的用户名和密码
	 * 
	 * @param strUserName
	 * @param strPassword
	 */
	
	public static void SetLoginUserInfo(String strUserName, String strPassword) {
		// Updates only the stored name and password, which ConnectChannelP2P uses when it logs in
		// again; _UserID keeps the value from the first SafeInit.
		_UserName = strUserName;
		_Password = strPassword;
	}
	
	/**
	 * 根据用户ID判断初始化SDK
	 * 
	 * @param strUserID
	 */
	
	public static void SafeInit(String strUserID, String strUserName, String strPassword) {
		// Only the first call after start, or after SafeUnInit, loads the library, initialises it
		// and registers the callbacks; later calls go straight to login.
		_InitLoginLock.lock();
		if (!_SDKHaveInit) {
			_SDKHaveInit = true;
			// The library must be loaded before Init or any other native method here can run.
			System.loadLibrary("P2PTransfor");
			Init();
			SDK tClass = new SDK();
			tClass.SetCallback("onData");
			
			// ViESurfaceRenderer's bitmap callback is set up in the same one-time step.
			ViESurfaceRenderer tc = new ViESurfaceRenderer();
			tc.DrawBitMapCallback();
			// Credentials are stored only on the first init; later calls log in with the arguments
			// given but keep the stored values.
			_UserID = strUserID;
			_UserName = strUserName;
			_Password = strPassword;
		}
		// Released before LoginServer, which takes _InitLoginLock itself for up to three attempts.
		_InitLoginLock.unlock();
		LoginServer(strUserID, strUserName, strPassword);
	}
	
	/**
	 * 保证登陆成功与否的情况下,都要保证SDK都被卸载掉
	 */
	
	public static void SafeUnInit() {
		// Holding _InitLoginLock keeps SafeInit, LoginServer, ConnectChannelP2P and CloseChannel
		// from running during teardown.
		_InitLoginLock.lock();
		if (_SDKHaveLogin) {
			SDK.Logout();
		}
		if (_SDKHaveInit) {
			SDK.UnInit();
		}
		// A later SafeInit loads, initialises and logs in again.
		_SDKHaveLogin = false;
		_SDKHaveInit = false;
		
		// Debug files opened by the Test_ writers are closed but left in the map. Test_OpenFile
		// then finds the closed entry and does not reopen it, so later writes for that context are
		// skipped.
		for (Map.Entry<String, Object> entry : _WriteFileList.entrySet()) {
			MyFile tFile = (MyFile)entry.getValue();
			if (tFile.IsOpen()){
				tFile.Close();
			}
		}
    	
		_InitLoginLock.unlock();
	}
	
	/**
	 * 登陆到用户到服务器
	 */
	
	private static boolean LoginServer(String strUserID, String strUserName, String strPassword) {
		// Makes at most three login attempts, 200 ms apart, and stops early once logged in or once
		// _MustLoginServer is cleared. It returns true only if this call logged in, so an already
		// logged-in SDK returns false because the loop never runs.
		boolean blnRet = false;
		int nLoginCount = 0;
		// The lock is held across retries and sleeps, so three failures keep other lock users
		// waiting about 600 ms plus the time of the Login calls.
		_InitLoginLock.lock();
		while (!_SDKHaveLogin && nLoginCount < 3 && _MustLoginServer) {
			System.out.println("2016.04.07TEST  Login("+MN_CMShostUrl+", 9511, 3, " + strUserID + ", " + strUserName + ");");
			// Login returns 0 on success; any other value counts as one failed attempt.
			if (SDK.Login(MN_CMShostUrl, 9511, 3, strUserID, strUserName, strPassword) == 0) {
				_SDKHaveLogin = true;
				blnRet = true;
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				_SDKHaveLogin = false;
				nLoginCount++;
			}
		}
		_InitLoginLock.unlock();
		return blnRet;
	}
	
	
	/**
	 * Builds the channel key; uuid "AB12" with index 3 gives "AB12_3".
	 */
	private static String CreateDeviceChannelKey(String strUUID, int nChannelIndex) {
		return strUUID + "_" + nChannelIndex;
	}
	
	/**
	 * Splits a key on "_", so "AB12_3" gives {"AB12", "3"} and an empty key gives {""}. A uuid
	 * that itself contains "_" splits into more parts, and callers read only the first two.
	 */
	private static String[] ParseDeviceChannelKey(String strKey) {
		return strKey.split("_");
	}

	/**
	 * 添加回调指针
	 * 
	 * @param playBackVideoHandler
	 */
	private static void SetPlayBackVideoHandler(Handler playBackVideoHandler) {
		_PlayBackVideoHandler = playBackVideoHandler;
	}
	
	/**
	 * 是否已经解码到了第一个I帧的情况
	 */
	
	public static void ClearChannelIFrameStatus() {
		// Clears the first-I-frame flag of every channel, so each must see a new I-frame before
		// onData decodes for it again.
		_InformationLock.lock();
		_ChannelIFrameStatus.clear();
		_InformationLock.unlock();
	}
	
	public static void SetChannelIFrameStatus(long lChannelID, boolean blnIFrameStatus) {
		_InformationLock.lock();
		_ChannelIFrameStatus.put("" + lChannelID, blnIFrameStatus);
		_InformationLock.unlock();	
	}
	
	public static void SetChannelHaveDataStatus(long lChannelID, boolean blnHaveStatus) {
		_InformationLock.lock();
		_ChannelHaveDataStatus.put("" + lChannelID, blnHaveStatus);
		_InformationLock.unlock();	
	}
	
	public static boolean GetChannelHaveDataStatus(long lChannelID) {
		boolean blnRet = false;
		_InformationLock.lock();
		// A missing entry reads as false, and a stored value goes through ConvertToBoolean with
		// false as the fallback.
		if (_ChannelHaveDataStatus.containsKey("" + lChannelID)) {
			blnRet = SystemUtils.ConvertToBoolean(_ChannelHaveDataStatus.get("" + lChannelID), false);
		}	
		_InformationLock.unlock();	
		return blnRet;
	}
	
	public static boolean GetChannelIFrameStatus(long lChannelID) {
		boolean blnRet = false;
		_InformationLock.lock();
		if (_ChannelIFrameStatus.containsKey("" + lChannelID)) {
			blnRet = SystemUtils.ConvertToBoolean(_ChannelIFrameStatus.get("" + lChannelID), false);
		}
		_InformationLock.unlock();	
		return blnRet;
	}
	
	/**
	 * 统计通道同步解码的状态
	 */
	
	public static void SetChannelDecodeType(long lChannelID, boolean blnDecodeType) {
		_InformationLock.lock();
		_ChannelDecodeType.put("" + lChannelID, blnDecodeType);
		_InformationLock.unlock();	
	}
	
	public static boolean GetChannelDecoderType(long lChannelID) {
		boolean blnRet = false;
		_InformationLock.lock();
		if (_ChannelDecodeType.containsKey("" + lChannelID)) {
			blnRet = SystemUtils.ConvertToBoolean(_ChannelDecodeType.get("" + lChannelID), false);
		}
		_InformationLock.unlock();	
		return blnRet;
	}
	
	/**
	 * 每次通道的重新创建功能,
	 * 相当于Destroy和Create都必须总体的考虑,
	 * 寻找总结规律,这样便看的清晰
	 */
	
	public static void SetCreateChannelState(long lChannelID, boolean blnState) {
		_InformationLock.lock();
		_CreateChannelState.put("" + lChannelID, blnState);
		_InformationLock.unlock();	
	}
	
	public static boolean ChannelHaveCreate(long lChannelID) {
		boolean blnRet = false;
		_InformationLock.lock();
		if (_CreateChannelState.containsKey("" + lChannelID)) {
			blnRet = SystemUtils.ConvertToBoolean(_CreateChannelState.get("" + lChannelID), false);
		}
		_InformationLock.unlock();	
		return blnRet;
	}
	
	public static void RemoveCreateChannelState(long lChannelID) {
		_InformationLock.lock();
		// Clears the created flag and the decode, I-frame and have-data flags; the id mapping and
		// the play context stay.
		if (_CreateChannelState.containsKey("" + lChannelID)) {
			_CreateChannelState.remove("" + lChannelID);
		}
		if (_ChannelDecodeType.containsKey("" + lChannelID)) {
			_ChannelDecodeType.remove("" + lChannelID);
		}
		if (_ChannelIFrameStatus.containsKey("" + lChannelID)) {
			_ChannelIFrameStatus.remove("" + lChannelID);
		}
		if (_ChannelHaveDataStatus.containsKey("" + lChannelID)) {
			_ChannelHaveDataStatus.remove("" + lChannelID);
		}
		_InformationLock.unlock();		
	}	
	
	/**
	 * 获取通道对应的播放状态
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static long GetChannelPlayContext(String strUUID, int nChannelIndex) {
		// Goes through GetChannelIDByKey, so asking about an unknown uuid and index allocates a
		// new channel id and returns 0.
		return GetChannelPlayContext(GetChannelIDByKey(strUUID, nChannelIndex));
	}

	/**
	 * 获取通道对应的播放状态
	 * 
	 * @param lChannelID
	 * @return
	 */
	
	public static long GetChannelPlayContext(long lChannelID) {
		// Returns 0 when the channel has no context yet; ConnectChannelP2P, CloseChannel and
		// CloseP2PConnect read 0 as not connected.
		long lRet = 0;
		_InformationLock.lock();
		if (_ChannelPlayContext.containsKey("" + lChannelID)) {
			// OnStatus stores the value as a Long. Converting it through its text with fallback 0
			// also turns an unparsable value into 0.
			lRet = SystemUtils.ConvertStringToLong(_ChannelPlayContext.get("" + lChannelID).toString(), 0);
		}
		_InformationLock.unlock();
		return lRet;
	}
	
	/**
	 * 移除通道对应的播放状态
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 */
	
	public static void RemoveChannelPlayContext(String strUUID, int nChannelIndex) {
		RemoveChannelPlayContext(GetChannelIDByKey(strUUID, nChannelIndex));
	}
	
	/**
	 * 移除通道对应的播放状态
	 * 
	 * @param lChannelID
	 */
	
	public static void RemoveChannelPlayContext(long lChannelID) {
		// Drops the context and the decode and I-frame flags; the have-data and created flags
		// stay.
		_InformationLock.lock();
		if (_ChannelPlayContext.containsKey("" + lChannelID)) {
			_ChannelPlayContext.remove("" + lChannelID);
		}
		if (_ChannelDecodeType.containsKey("" + lChannelID)) {
			_ChannelDecodeType.remove("" + lChannelID);
		}
		if (_ChannelIFrameStatus.containsKey("" + lChannelID)) {
			_ChannelIFrameStatus.remove("" + lChannelID);
		}
		_InformationLock.unlock();
	}

	
	/**
	 * 在SDK中设置服务器掉线的通知功能
	 * 
	 * @param offlineHandler
	 */
	
	public static void SetServerOfflineNotifer(Handler offlineHandler) {
		_ServerOfflineNotifer = offlineHandler;
	}
	
	/**
	 * 通过通道ID获取通道对应的设备系列ID和通道号
	 * 
	 * @param lID
	 * @return
	 */
	
	public static String GetChannelKeyByID(long lID) {
		// Returns "" for an unknown id, which ParseDeviceChannelKey turns into a single empty
		// part.
		String strRet = "";
		_InformationLock.lock();
		if (_ChannelIDKey.containsKey("" + lID)) {
			strRet = _ChannelIDKey.get("" + lID);
		}
		_InformationLock.unlock();
		return strRet;
	}
	
	/**
	 * 移除UUID和通道号对应的通道ID
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 */
	
	public static void RemoveChannelIDByKey(String strUUID, int nChannelIndex) {
		String strKey = CreateDeviceChannelKey(strUUID, nChannelIndex);
		RemoveChannelIDByKey(strKey);
	}
	
	/**
	 * 移除KEY对应的通道ID
	 * 
	 * @param strKey
	 */
	
	public static void RemoveChannelIDByKey(String strKey) {
		// Looks the id up through GetChannelIDByKey first, so an unknown key gets a fresh id whose
		// entries are removed again right away; only _MaxChannelID has moved.
		long lChannelID = GetChannelIDByKey(strKey);
		_InformationLock.lock();
		if (_ChannelKeyID.containsKey(strKey)) {
			_ChannelKeyID.remove(strKey);
		}
		if (_ChannelIDKey.containsKey("" + lChannelID)) {
			_ChannelIDKey.remove("" + lChannelID);
		}
		if (_ChannelDecodeType.containsKey("" + lChannelID)) {
			_ChannelDecodeType.remove("" + lChannelID);
		}
		if (_ChannelIFrameStatus.containsKey("" + lChannelID)) {
			_ChannelIFrameStatus.remove("" + lChannelID);
		}
		_InformationLock.unlock();
	}
	
	/**
	 * 根据ContextKey获取通道ID
	 * 
	 * @param lContext
	 * @return
	 */
	
	public static long GetChannelIDByContext(long lContext) {
		// Reverse lookup by linear scan; returns -1 when no channel holds lContext. containsValue
		// compares boxed Long values, so the scan runs only for a context already stored.
		long lRet = -1;
		_InformationLock.lock();
		if (_ChannelPlayContext.containsValue(lContext)) {
			for (Map.Entry<String, Object> entry : _ChannelPlayContext.entrySet()) {     
	            String myValue = entry.getValue().toString();
	            String myKey = entry.getKey();
	            if (lContext == SystemUtils.ConvertStringToLong(myValue, -1)) {
	            	lRet = SystemUtils.ConvertStringToLong(myKey, -1);
	            	break;
	            }
	        }
		}
		_InformationLock.unlock();
		return lRet;
	}	
	
	/**
	 * 根据KEY获取通道ID
	 * 
	 * @param strKey
	 * @return
	 */
	
	public static long GetChannelIDByKey(String strKey) {
		// A known key returns its id and gets its reverse entry written again. An unknown key gets
		// the next id: with _MaxChannelID at 4, a new "AB12_3" gets 5 and both maps gain an entry.
		long lRet;
		_InformationLock.lock();
		if (_ChannelKeyID.containsKey(strKey)) {
			lRet = SystemUtils.ConvertStringToLong(_ChannelKeyID.get(strKey), -1);
			_ChannelIDKey.put("" + lRet, strKey);			
		}
		else{
			_MaxChannelID++;
			_ChannelKeyID.put(strKey, "" + _MaxChannelID);
			_ChannelIDKey.put("" + _MaxChannelID, strKey);
			lRet = _MaxChannelID;
		}
		_InformationLock.unlock();
		return lRet;
	}
	
	/**
	 * 根据UUID和通道号获取通道ID
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static long GetChannelIDByKey(String strUUID, int nChannelIndex) {
		return GetChannelIDByKey(CreateDeviceChannelKey(strUUID, nChannelIndex));
	}
	
	/**
	 * 根据UUID和通道号获取DECODER
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static AVDecoder GetChannelDecoder(String strUUID, int nChannelIndex) {
		AVDecoder dRet = null;
		// Looking up an unknown channel allocates its id as a side effect.
		String strKey = "" + GetChannelIDByKey(strUUID, nChannelIndex);
		_InformationLock.lock();
		if (_RealPlayDecoder.containsKey(strKey)) {
			// A stored value of another type fails the cast and leaves the result null.
			try {
				dRet = (AVDecoder)_RealPlayDecoder.get(strKey);
			} catch (Exception e) {

			}
		}
		_InformationLock.unlock();
		return dRet;
	}
	/**
	 * 根据通道ID获取DECODER
	 * 
	 * @param lDeviceChannelID
	 * @return
	 */
	
	public static AVDecoder GetRealPlayDecoder(long lDeviceChannelID) {
		AVDecoder decoder = null;
		{
			_InformationLock.lock();
			if (_RealPlayDecoder.containsKey("" + lDeviceChannelID))
				decoder = (AVDecoder)_RealPlayDecoder.get("" + lDeviceChannelID);
			_InformationLock.unlock();
		}
		return decoder;
	}
	
	/**
	 * 根据UUID和通道号移除通道
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 */
	
	public static void RemoveRealPlayDecoder(String strUUID, int nChannelIndex) {
		// Releases the decoder before dropping it. Later onData calls then find no decoder and
		// build a new one only if the channel's surface is still stored.
		String strKey = "" + GetChannelIDByKey(strUUID, nChannelIndex);
		_InformationLock.lock();
		if (_RealPlayDecoder.containsKey(strKey)) {
			AVDecoder dec = (AVDecoder)_RealPlayDecoder.get(strKey);
			if (dec != null){
				dec.release();
				System.out.println("2016.04.05TEST SDK.RemoveRealPlayDecoder dec.release();");
			}
			_RealPlayDecoder.remove(strKey);
		}
		_InformationLock.unlock();
	}
	
	/**
	 * 根据UUID和通道号移除Surface
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 */
	
	public static void RemoveRealPlaySurface(String strUUID, int nChannelIndex) {
		String strKey = "" + GetChannelIDByKey(strUUID, nChannelIndex);
		_InformationLock.lock();
		if (_RealPlaySurface.containsKey(strKey)) {
			_RealPlaySurface.remove(strKey);
		}
		_InformationLock.unlock();
	}	
	
	/**
	 * 根据UUID和通道号移除Monitor
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 */
	
	public static void RemoveRealPlayMonitor(String strUUID, int nChannelIndex) {
		String strKey = "" + GetChannelIDByKey(strUUID, nChannelIndex);
		_InformationLock.lock();
		if (_RealPlayMonitor.containsKey(strKey)) {
			Monitor monitor = (Monitor)_RealPlayMonitor.get(strKey);
			if (monitor != null) {
				// A decoder already released is skipped. The same decoder can also sit in
				// _RealPlayDecoder, and CloseChannel releases that entry first.
				if (monitor.getAVDecoder() != null && !monitor.getAVDecoder().isRelease()) {
					monitor.getAVDecoder().stopDecoder();
					monitor.getAVDecoder().release();
					System.out.println("2016.04.05TEST SDK.RemoveRealPlayMonitor monitor.getAVDecoder().release();");
				}
				
				// The soft decoder is only stopped and stays on the monitor.
				if (monitor.getSoftDecoder() != null) {
					monitor.getSoftDecoder().StopDecoder();
				}
			}
			_RealPlayMonitor.remove(strKey);
		}
		_InformationLock.unlock();
	}
	
	/**
	 * 根据UUID和通道号获取Monitor
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static Monitor GetChannelMonitor(String strUUID, int nChannelIndex) {
		Monitor dRet = null;
		long lChannelID = GetChannelIDByKey(strUUID, nChannelIndex);
		_InformationLock.lock();
		if (_RealPlayMonitor.containsKey("" + lChannelID)) {
			try {
				dRet = (Monitor)_RealPlayMonitor.get("" + lChannelID);
			} catch (Exception e) {
				
			}
		}
		_InformationLock.unlock();
		return dRet;
	}
	
	
	
	/**
	 * 根据通道ID获取Monitor
	 * 
	 * @param lChannelID
	 * @return
	 */
	
	public static Monitor GetChannelMonitor(long lChannelID) {
		Monitor monitor = null;
		_InformationLock.lock();
		if (_RealPlayMonitor.containsKey("" + lChannelID))
			monitor = (Monitor)_RealPlayMonitor.get("" + lChannelID);
		_InformationLock.unlock();
		
		return monitor;
	}
	
	/**
	 * 根据通道ID获取Monitor
	 * 
	 * @param lChannelID
	 * @return
	 */
	
	public static Monitor GetRealPlayMonitor(long lChannelID) {
		Monitor decoder = null;
		{
			_InformationLock.lock();
			if (_RealPlayMonitor.containsKey("" + lChannelID))
				decoder = (Monitor)_RealPlayMonitor.get("" + lChannelID);
			_InformationLock.unlock();
		}
		return decoder;
	}
	
	/**
	 * 创建P2P连接
	 * 
	 * @param dId
	 * @param nOpenChannelIndex
	 * @param lContext
	 * @return
	 */
	public static long  CreateChannelP2P(String dId, int nOpenChannelIndex, long lContext) {
		long lRet = 0;
		// The channel is found by its play context, so OnStatus must already have stored that
		// context. Otherwise the id is -1, nothing is created and 0 is returned.
		long lChannelID = GetChannelIDByContext(lContext);
		System.out.println("2016.04.15TEST     CreateChannelP2P:"+dId+"   "+nOpenChannelIndex);
		boolean blnCreateChannel = false;
		blnCreateChannel = ChannelHaveCreate(lChannelID);
		System.out.println("2016.04.15TEST     CreateChannelP2P HaveCreateChannel=" + ((blnCreateChannel) ? "是" : "否") + "___" + lChannelID + ";lContext:" + lContext);
		if (lChannelID != -1)
		{
			System.out.println("2016.04.15TEST    CreateChannel______________Context:" + lContext);
			
			// Opens the stream with fixed values for the remaining parameters; a non-negative
			// result counts as success.
			int nplayId = SDK.P2PCreateChannel(lContext, nOpenChannelIndex, 1, 20, 10000, 352, 288);
			try {
				Thread.sleep(10, 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("2016.04.15TEST     CreateChannelXXXXXXXXXXXXXXXXX  P2PCreadChannel Ret:" + nplayId);
			if(nplayId>=0){
				blnCreateChannel = true;
			}
			else {	 
				// Returns -1 on failure and 0 otherwise; the created flag records the outcome
				// either way.
				lRet = -1;
			}
			System.out.println("2016.04.15TEST     CreateChannelXXXXXXXXXXXXXXXXX  " + ((blnCreateChannel) ? "成功" : "失败"));
			
			_InformationLock.lock();
			_CreateChannelState.put("" + lChannelID, blnCreateChannel);
			_InformationLock.unlock();
		}
		
		return lRet;
	}
	
	/**
	 * 设置是否需要一定登陆
	 * 
	 * @param blnMustLogin
	 */
	
	public static void SetMustLoginServer(boolean blnMustLogin) {
		_MustLoginServer = blnMustLogin;
	}
	
	/**
	 * 连接设备通道
	 * 
	 * @param dId
	 * @param nOpenChannelIndex
	 * @param avdecoder
	 * @param monitor
	 * @param hdlConnectStateHandler
	 * @return
	 */	
	
	public static long ConnectChannelP2P(String dId, int nOpenChannelIndex, AVDecoder avdecoder, Monitor monitor, Handler hdlConnectStateHandler) {
		long nRet = 0;
		// The channel id is allocated up front, so even a failed connect leaves a key mapping
		// behind.
		long lChannelID = GetChannelIDByKey(dId, nOpenChannelIndex);
		System.out.println("2016.05.07TEST     ConnectChannelP2PlChannelID:" + lChannelID);
			///保证用户信息的登陆
			if (!_SDKHaveLogin) {
				System.out.println("2016.05.07TEST   strUserName:" + _UserName);	
				if (_UserName.trim().length() > 0) {
					SafeInit(_UserID, _UserName, _Password);
					System.out.println("2016.05.07TEST SafeInit(_UserID, _UserName, _Password);");
				}
				// Still not logged in: the handler gets Status -1 with message what 0. The method
				// returns 0 here as well, so callers learn of the failure only from the handler
				// message.
				if (!_SDKHaveLogin) {	//没有登陆上服务器
					Bundle bdData = new Bundle();
					bdData.putString("DeviceUUID", dId);
					bdData.putInt("ChannelIndex", nOpenChannelIndex);
					bdData.putInt("Status", -1);
					SendMessage(hdlConnectStateHandler, bdData);
					
					System.out.println("2016.05.07TEST ConnectChannelP2P _____________111111111111111111_______________返回失败结果");
					return nRet;		//返回失败的结果
				}
			}
			
		_InitLoginLock.lock();
		if (_SDKHaveLogin) {
			System.out.println("2016.05.07TEST     ConnectChannelP2PlChannelID:" + lChannelID);
			//没有连接到过该设备的通道情况
			if (GetChannelPlayContext(lChannelID) == 0) {
					//执行连接到服务器
					nRet = SDK.P2PConnect(dId, lChannelID);
					// Only a result of 0 stores the handler, decoder and monitor for the channel.
					if (nRet == 0) {
						_ConnectChannelP2PHandler = hdlConnectStateHandler;
						SDK.SetAVDecoder(lChannelID, avdecoder);
						SetMonitor(lChannelID, monitor);
					}
			}  
			else{
				nRet = 0;
			}
		}
		_InitLoginLock.unlock();
		return nRet;
	}

	/**
	 * 根据通道ID保存当前播放的硬解
	 * 
	 * @param lChannelID
	 * @param avdecoder
	 */	
	
	public static void SetAVDecoder(long lChannelID, AVDecoder avdecoder) {
		// The id must already have a key. An unknown id yields "", which splits into one part, so
		// strArr[1] does not exist.
		String strKey = GetChannelKeyByID(lChannelID);
		String[] strArr = ParseDeviceChannelKey(strKey);
		String strDevUUID = strArr[0];
		int nChannelIndex = SystemUtils.ConvertStringToInt(strArr[1], 0);
		System.out.println("2016.04.15TEST     SetAVDecoder");
		SetAVDecoder(strDevUUID, nChannelIndex, avdecoder);
	}
	
	/**
	 * 设置通道上的解码器
	 * 
	 * @param dId
	 * @param nOpenChannelIndex
	 * @param avdecoder
	 */	
	
	public static void SetAVDecoder(String dId, int nOpenChannelIndex, AVDecoder avdecoder) {
		// GetChannelIDByKey takes _InformationLock again inside, which works because the lock is
		// reentrant. A null decoder stores nothing.
		_InformationLock.lock();
		if (avdecoder != null){
			avdecoder.setCanDecode(true);
			long lChannelID = GetChannelIDByKey(dId, nOpenChannelIndex);
			System.out.println("2016.04.15TEST     SetAVDecoder____________________");
			///保存对应的解码器
			_RealPlayDecoder.put("" + lChannelID, avdecoder);
			// The surface is kept separately so onData can build a replacement decoder on it after
			// this one is removed.
			_RealPlaySurface.put("" + lChannelID, avdecoder.GetSurface());
		}
		
		_InformationLock.unlock();
	}

	/**
	 * 获取解码器
	 * 
	 * @param lChannelID
	 */	
	
	public static AVDecoder GetAVDecoder(long lChannelID) {
		_InformationLock.lock();
		AVDecoder avdRet = null;
		if (_RealPlayDecoder.containsKey("" + lChannelID))
			avdRet = (AVDecoder)_RealPlayDecoder.get("" + lChannelID);

		_InformationLock.unlock();
		return avdRet;
	}
	
	/**
	 * 设置通道上的监控参数
	 * 
	 * @param lChannelID
	 * @param monitor
	 */	
	
	public static void SetMonitor(long lChannelID, Monitor monitor) {
		// Also resets the monitor: status 0, login state 1, and PTZ, talk and stream switching
		// off. The monitor must be non-null.
		_InformationLock.lock();
		_RealPlayMonitor.put("" + lChannelID, monitor);
		monitor.setStatus(0);
		monitor.setLogin_state(1);
		if (monitor != null) {
			monitor.setCanPTZ(false);
			monitor.setCanTalk(false);
			monitor.setCanSwitchStream(false);
			System.out.println("2016.04.15TEST     SetMonitor_________________");
		}
		_InformationLock.unlock();
	}
	
	/**
	 * 获取监控参数
	 * 
	 * @param lChannelID
	 */	
	
	public static Monitor GetMonitor(long lChannelID) {
		_InformationLock.lock();
		Monitor avdRet = null;
		if (_RealPlayMonitor.containsKey("" + lChannelID))
			avdRet = (Monitor)_RealPlayMonitor.get("" + lChannelID);
		_InformationLock.unlock();
		return avdRet;
	}	
	
	/**
	 * 设置通道和参数的对应关系
	 * 
	 * @param dId
	 * @param nOpenChannelIndex
	 * @param monitor
	 */	
	
	public static void SetMonitor(String dId, int nOpenChannelIndex, Monitor monitor) {
		long lChannelID = GetChannelIDByKey(dId, nOpenChannelIndex);
		SetMonitor(lChannelID, monitor);
	}
	
	/**
	 * 关闭P2P连接
	 * 
	 * @param strUUID
	 * @param nOpenChannelIndex
	 */
	

	public static void CloseP2PConnect(String strUUID, int nOpenChannelIndex) {
		// Closes only the session and forgets its context, id mapping and flags; unlike
		// CloseChannel, it leaves the decoder, surface and monitor entries in place.
		long lChannelID = GetChannelIDByKey(strUUID, nOpenChannelIndex);
		long lContext = GetChannelPlayContext(lChannelID);
		if (lContext != 0) {
				System.out.println("2016.05.06P2P     CloseChannel88888888____Context:" + lContext);
				P2PClose(lContext);
				System.out.println("2016.05.06P2P     CloseChannel999999999____Context:" + lContext);
		}
		
		RemoveChannelPlayContext(lChannelID);
		RemoveChannelIDByKey(strUUID, nOpenChannelIndex);
		RemoveCreateChannelState(lChannelID);
	}
	
	public static void StopAllAndClearStatus() {
		_MustLoginServer = false;
		
		// Copies the keys under the lock first, because CloseChannel removes entries from these
		// same maps while the loop runs.
		List<String> lstClear = new ArrayList<String>();
		_InformationLock.lock();
		for (Map.Entry<String, String> entry : _ChannelIDKey.entrySet()) {     
            lstClear.add(entry.getValue());
        }
		_InformationLock.unlock();
        int nCount = lstClear.size();
        String strKey = "";
        String[] strValues = null;
        if (nCount > 0) {
        	for (int n = 0; n < nCount; n++) {
        		strKey = lstClear.get(n);
        		strValues = ParseDeviceChannelKey(strKey);
        		// Keys that do not split into at least a uuid and an index are skipped.
        		if (strValues != null && strValues.length >= 2) {
        			CloseChannel(strValues[0], SystemUtils.ConvertStringToInt(strValues[1], 0));
        		}
        	}
        }
        
		// Login attempts are allowed again only after every channel has been closed.
		_MustLoginServer = true;
	}
	
	/**
	 * 关闭P2P通道
	 * 
	 * @param strUUID
	 * @param nOpenChannelIndex
	 */
	
	public static void CloseChannel(String strUUID, int nOpenChannelIndex) {
		// Holds _InitLoginLock for the whole teardown, so no connect or login can run while the
		// channel is closed.
		_InitLoginLock.lock();
			long lChannelID = GetChannelIDByKey(strUUID, nOpenChannelIndex);
			long lContext = GetChannelPlayContext(lChannelID);
			
			_InformationLock.lock();
			if (_ChannelIFrameStatus.containsKey("" + lChannelID)) {
				_ChannelIFrameStatus.remove("" + lChannelID);
			}
			if (_ChannelHaveDataStatus.containsKey("" + lChannelID)) {
				_ChannelHaveDataStatus.remove("" + lChannelID);
			}
			_InformationLock.unlock();
			
			// Only a connected channel, one with a non-zero context, is closed natively: first the
			// stream, then the session, with a pause of about 10 ms after each.
			if (lContext != 0) {
				try {
					System.out.println("2016.05.07TEST     CloseChannel11111");
					P2PCloseChannel(lContext, nOpenChannelIndex);
					System.out.println("2016.05.07TEST     CloseChannel1111111111111---------------1111111111111111111111");
					Thread.sleep(10, 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				try {
					System.out.println("2016.05.07TEST     P2PClose222222222");
					P2PClose(lContext);
					System.out.println("2016.05.07TEST     P2PClose3333333333");
					Thread.sleep(10, 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					System.out.println("2016.05.07TEST     P2PClose444444444");
			}
			// These calls look the channel id up by uuid and index, so they must run before
			// RemoveChannelIDByKey. After it, the lookup would allocate a new id and miss the
			// stored entries.
			RemoveRealPlayDecoder(strUUID, nOpenChannelIndex);
			RemoveRealPlaySurface(strUUID, nOpenChannelIndex);
			RemoveRealPlayMonitor(strUUID, nOpenChannelIndex);
			RemoveChannelPlayContext(lChannelID);
			RemoveChannelIDByKey(strUUID, nOpenChannelIndex);		
			RemoveCreateChannelState(lChannelID);
		_InitLoginLock.unlock();
	}

	/**
	 * 开始录像
	 * 
	 * @param strFileName
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static int StartRecord(String strFileName, String strUUID, int nChannelIndex) {
		// The context is 0 when the channel is not connected, and the native call receives it as
		// is.
		long lContext = GetChannelPlayContext(strUUID, nChannelIndex);
		String strVideoDir = MediaManager.getVideoPath();
		// Video and audio go to <video dir>/<name>.h264 and .aac; name "rec1" gives rec1.h264 and
		// rec1.aac.
		return SetVideoPath(strVideoDir + "/" + strFileName + ".h264", strVideoDir + "/" + strFileName + ".aac", lContext);
	}
	
	/**
	 * 停止录像
	 * 
	 * @param strFileName
	 * @param strUUID
	 * @param nChannelIndex
	 * @return
	 */
	
	public static int StopRecord(String strFileName, String strUUID, int nChannelIndex) {
		int nRet = 0;
		long lContext = GetChannelPlayContext(strUUID, nChannelIndex);
		String strVideoDir = MediaManager.getVideoPath();
		// Hands the native side the target <name>.mp4 path with the same context. Its result is
		// ignored and the method always returns 0.
		SetFinishVideo(strVideoDir + "/" + strFileName + ".mp4", lContext);
		return nRet;
	}
	
	/**
	 * 开始截图
	 * 
	 * @param strUUID
	 * @param nChannelIndex
	 * @param handler
	 * @param blnRefreshCover
	 */
	
	public static void StartShot(String strUUID, int nChannelIndex, Handler handler, boolean blnRefreshCover) {
		long lChannelID = GetChannelIDByKey(strUUID, nChannelIndex);
		_ShotHandler = handler;
		// Only one snapshot can be pending: a new request replaces the channel and handler of any
		// earlier one.
		SetIsShot(lChannelID, true);
		ViESurfaceRenderer.SetIsShot(strUUID, nChannelIndex, lChannelID, true, _ShotHandler);
		// Also asks the device for a new cover; because the handler is null, the reply is not
		// delivered.
		if (blnRefreshCover) {
			StartRefreshCover(strUUID, nChannelIndex, null);
		}
	}
	
	/**
	 * 请求回放录像文件列表
	 */
	
	public static void StartGetPlayBackRecordList(String strUUID, int nChannelIndex, String strStartDateTime, String strEndDateTime, Handler handler) {
		SetPlayBackVideoHandler(handler);
		Map<String, Object> maps = new HashMap<String, Object>();
		// Action 106 asks for the recorded file list between the two times; OnCommand forwards the
		// reply to this handler.
		maps.put("type", 1);
		maps.put("action", 106);
		maps.put("channel", nChannelIndex);
		maps.put("sid", strUUID);
		maps.put("start_time", strStartDateTime);
		maps.put("stop_time", strEndDateTime);
		maps.put("video_type", 0);
		String jsonString = new JSONObject(maps).toString();
		// Messages to SendJsonPck have the form "uuid|json", and OnCommand splits replies on the
		// same separator.
		SendJsonPck(0, strUUID + "|" + jsonString);
	}
	
	/**
	 * 请求刷新通道封面
	 */
	
	public static void StartRefreshCover(String strUUID, int nChannelIndex, Handler handler) {
		// Action 104 requests the channel cover. When the reply's result is 0, its file_url
		// reaches the handler.
		String json = getJson(strUUID, nChannelIndex);
		_RefreshCoverHandler = handler;
		SendJsonPck(0, json);
	}
	
	/**
	 * 设置设备推送开关
	 */
	
	public static void SendPushConfigApply(String strDeviceUUID, boolean blnOpen) {
		// Action 112 turns device push on with 1 or off with 0.
		String json = strDeviceUUID + "|{\"type\":1,\"action\":112,\"sid\":\"" + strDeviceUUID + "\",\"on_off\":" + (blnOpen ? "1" : "0") + "}";
		SendJsonPck(0, json);
	}
	
	private static void SetIsShot(long lShotChannelID, boolean blnShot) {
		_ShotChannelID = lShotChannelID;
		_isShot = blnShot;
	}
	
	/**
	 * 请求设备设置
	 */
	
	public static void StartGetDeviceSetting(String strUUID, Handler receiveDeviceSettingHandler) {
		// Action 101 with method 1 reads the settings. OnCommand forwards a result 0 or 7 reply
		// that has cam_conf to this handler as what 1.
		String strGetDevSetting = strUUID + "|{\"type\":1,\"action\":101,\"sid\":\"" + strUUID + "\",\"method\":1}";
		_ReceiveDeviceSettingHandler = receiveDeviceSettingHandler;
		SendJsonPck(0, strGetDevSetting);
	}
	
	/**
	 * 保存设备设置
	 */
	
	public static void StartSaveDeviceSetting(String strUUID, String strJSONString, String strChannelList, Handler saveDeviceSettingHandler) {
		// Only action and sid are taken from the given JSON, with action 0 if it is missing.
		// Method is forced to 0 and the channel list is sent as a string: {type 1, action, sid,
		// method 0, channel list}.
		com.alibaba.fastjson.JSONObject obj = JSON.parseObject(strJSONString);
		System.out.println("2016.04.16TEST strSaveDevSetting   ----   " + strJSONString);
		com.alibaba.fastjson.JSONObject objNew = new com.alibaba.fastjson.JSONObject();
		objNew.put("type", 1);
		objNew.put("action", SystemUtils.getJSONItemToInt("action", obj, 0));
		objNew.put("sid", SystemUtils.getJSONItem("sid", obj));
		objNew.put("method", 0);
		objNew.put("channel", strChannelList);
		String strSaveDevSetting = strUUID + "|" + objNew.toString();
		_SaveDeviceSettingHandler = saveDeviceSettingHandler;
		SendJsonPck(0, strSaveDevSetting);
		System.out.println("2016.04.16TEST strSaveDevSetting   ----   " + strSaveDevSetting);
	}

	/////////////////////////////////////////////////////////////////////////////////	
	
	public static boolean _isRun = true;							//判断是否在登陆中
	int n = 0;
	public static long  _sessionId = 0; 
	public static boolean _isLogout = true;
	
	/**
	 * Handles only dataType 0, and does nothing for a channel with no monitor.
	 */
	public void onData(int width, int heigth, int pcm_type, int channle, int factoryType, int dataType, int isIFrame, byte[] data, int length, long nSessionID, long lDeviceChannelID, int encoderType) {

		if (dataType == 0)
		{
			// Recovers the uuid and index from the channel id for status messages; an unknown id
			// leaves uuid "" and index 0.
			String strKey = SDK.GetChannelKeyByID(lDeviceChannelID);
			String[] strDevChlInfo = SDK.ParseDeviceChannelKey(strKey);
			//{设备ID,通道号}
			String strUUID = "";
			int nChannelIndex = 0;
			if (strDevChlInfo.length >= 2) {
				strUUID = strDevChlInfo[0];
				nChannelIndex = SystemUtils.ConvertStringToInt(strDevChlInfo[1], 0);
			}
			boolean blnFirstIFrame = false;
			Monitor monitor = GetChannelMonitor(lDeviceChannelID);
			if (monitor != null) {
				////判断是否需要触发播放中的消息
				if (monitor.getPlay_status() == 0) {
					Bundle bdData = new Bundle();
					bdData.putString("DeviceUUID", strUUID);
					bdData.putInt("ChannelIndex", nChannelIndex);
					bdData.putInt("Status", 1);
					SDK.SendMessage(SDK._ConnectChannelP2PHandler, SDK.PLAYING_EACHVIEW_CONTROLS, bdData);
					monitor.setPlay_status(1);
				}
				// Encoder type 12, or a channel already switched, goes to the native soft decoder.
				// The switch is sent once, any running hardware decoder is stopped, and the frame
				// is not offered here.
				if ((encoderType == 12 || GetChannelDecoderType(lDeviceChannelID))) {
					if (encoderType == 12 && !GetChannelDecoderType(lDeviceChannelID)) {
						SetChannelDecodeType(lDeviceChannelID, true);
						SetDecoderModel(1, SDK.GetChannelPlayContext(lDeviceChannelID));
					}
					_InformationLock.lock();
					if (monitor.getAVDecoder() != null) {
						if (monitor.getAVDecoder().isStart()) {
							monitor.getAVDecoder().stopDecoder();
						}
					}
					_InformationLock.unlock();
				} else {
					// Until the first I-frame, every frame posts Status 1 again. Non-I-frames are
					// dropped, and the first I-frame marks the channel and sets blnFirstIFrame.
					if (!GetChannelIFrameStatus(lDeviceChannelID)) {			////判断是否是第一个I帧
						Bundle bdData = new Bundle();
						bdData.putString("DeviceUUID", strUUID);
						bdData.putInt("ChannelIndex", nChannelIndex);
						bdData.putInt("Status", 1);
						SendMessage(_ConnectChannelP2PHandler, PLAYING_EACHVIEW_CONTROLS, bdData);
						if (isIFrame == 1) {
							if (GetChannelHaveDataStatus(lDeviceChannelID) == false) {
								SetChannelHaveDataStatus(lDeviceChannelID, true);
							}
							SDK.SetChannelIFrameStatus(lDeviceChannelID, true);
							blnFirstIFrame = true;
						}
						else{
							return;
						}
					}
					
					AVDecoder avDecoder = SDK.GetRealPlayDecoder(lDeviceChannelID);
					boolean blnHaveReSetDecoder = false;
					if (avDecoder == null) {
						blnHaveReSetDecoder = true;
					}
					else {
						// A decoder that asks for soft decoding switches the channel once, and
						// this frame is dropped. A released decoder drops every frame.
						if (GetChannelDecoderType(lDeviceChannelID) == false && avDecoder.isNeedSoftDecode()) {
							SetChannelDecodeType(lDeviceChannelID, true);
							SetDecoderModel(1, SDK.GetChannelPlayContext(lDeviceChannelID));
							return;
						}
						if (avDecoder.isRelease()) {
							return;
						}
					}
					
					// With no decoder, one is built again only if the channel's surface is still
					// stored; otherwise the frame is dropped after a 2 ms pause.
					if (blnHaveReSetDecoder) {
						
						if (_RealPlaySurface.containsKey("" + lDeviceChannelID))
						{
							///重新生成一个新的解码器
							_InformationLock.lock();
							if (monitor != null && monitor.getAVDecoder() != null) {
								monitor.getAVDecoder().release();
								monitor.setAVDecoder(null);
							}
							// The replacement decoder is created at the players' size and registered
							// for the channel. Any previous decoder on the monitor is released first.
							monitor.setAVDecoder(new AVDecoder((Surface)_RealPlaySurface.get("" + lDeviceChannelID), Constants.width, Constants.height));
							_InformationLock.unlock();
							// Registers the new decoder for the channel, which also marks it
							// decodable and stores its surface again.
							SetAVDecoder(lDeviceChannelID, monitor.getAVDecoder());
							avDecoder = monitor.getAVDecoder();
						}
						else{
							ThreadSleep(1);
								return;
						}
					}
					
					// A decoder that cannot decode drops the frame after a short pause; frames are
					// fed only while play status is 1.
					if (avDecoder.isCanDecode()) {
						if (monitor != null) {
							// Only positive widths are recorded, through setBandWidth.
							if (width > 0) {
								monitor.setBandWidth(width);
							}
							if (monitor.getPlay_status() == 1) {
								// Frames from MN_FactorType_ZN devices carry an extended header
								// whose length is read from byte 22.
								if (factoryType == Constants.MN_FactorType_ZN)
									{
										monitor.setCurChnDataFlowPlus(length);
								
									
										// Example: length 1000 and data[22] = 4 give realHead 28
										// and realLen 1000 - 28 - 8 = 964, so bytes 28 to 991 are
										// offered. data[22] is a signed byte, so stored values
										// above 127 read as negative.
										if (length > 22)
										{
											int exHead   = data[22];
											int realHead = exHead + 24;
											int realLen = length - realHead - 8;
											Lock lock = monitor.getDecoder_lock();
											// Every offer to the decoder is made while holding the
											// monitor's decoder lock, the same lock passed to
											// getScreenBitmap below.
											lock.lock();
										   if (realLen > 0)      //跳过扩展头,长度不足时不送解码
										   {
											try{
												byte[]  newbuf = new byte[realLen];
												System.arraycopy(data, realHead, newbuf, 0, realLen);
												
											// The first I-frame is offered ten extra times, eleven
											// in all, and then Status 1 is posted again.
											if (blnFirstIFrame) {
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												avDecoder.offerDecoder(newbuf, realLen);
												Bundle bdData = new Bundle();
												bdData.putString("DeviceUUID", strUUID);
												bdData.putInt("ChannelIndex", nChannelIndex);
												bdData.putInt("Status", 1);
												SendMessage(_ConnectChannelP2PHandler, PLAYING_EACHVIEW_CONTROLS, bdData);
											}
											avDecoder.offerDecoder(newbuf, realLen);
											}
											catch(Exception e){
												
											}
										}
									
											lock.unlock();
										}
										else
										{
											// Frames of 22 bytes or fewer are offered whole.
											Lock lock = monitor.getDecoder_lock();
											lock.lock();
											try{
											if (blnFirstIFrame) {
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												avDecoder.offerDecoder(data, length);
												Bundle bdData = new Bundle();
												bdData.putString("DeviceUUID", strUUID);
												bdData.putInt("ChannelIndex", nChannelIndex);
												bdData.putInt("Status", 1);
												SendMessage(_ConnectChannelP2PHandler, PLAYING_EACHVIEW_CONTROLS, bdData);
											}
											avDecoder.offerDecoder(data, length);
											}
											catch(Exception e){
												
											}
											
											
											lock.unlock();
										}

								}
								else{
								
										// Other factory types are offered whole; the first I-frame
										// goes in five extra times, six in all.
										Lock lock = monitor.getDecoder_lock();
										lock.lock();
									    try{
									      monitor.setCurChnDataFlowPlus(length);
										if (blnFirstIFrame) {
											avDecoder.offerDecoder(data, length);
											avDecoder.offerDecoder(data, length);
											avDecoder.offerDecoder(data, length);
											avDecoder.offerDecoder(data, length);
											avDecoder.offerDecoder(data, length);
										}
										avDecoder.offerDecoder(data, length);
									    }
									    catch(Exception e){
									    	
									    }
										lock.unlock();
									}
							
								// Snapshots are tried only on I-frames of the requested channel.
								// _screenCount counts the tries: tries 1 to 49 decode a bitmap,
								// and the 50th sends what 1 to the shot handler and clears the
								// request.
								if (_isShot && _ShotChannelID == lDeviceChannelID && isIFrame == 1) {
									_screenCount++;
									if(_screenCount < 50){
										Lock lock1 = monitor.getDecoder_lock();
										long handle = monitor.getDecoder();	
										byte[] outBytes = monitor.getImageData();
										Bitmap bitmap = MediaManager.getScreenBitmap(lock1, handle, data, width, heigth, 0, outBytes, length);
										if (bitmap != null) {
											_screenCount = 0;
											// Thumbnail paths use a 1-based channel number, so
											// index 0 is saved as channel 1.
											String strLocalFilePath = ThumbnailsManager.getThumbnailpath(strUUID, nChannelIndex+1);
											BitmapUtils.saveBitmap(bitmap, strLocalFilePath);	 
											System.out.println("2016.04.20TEST BitmapUtils.saveBitmap:" + strLocalFilePath);
											
											File file = new File(strLocalFilePath);
											if (file.isFile() && file.exists()) {
												// Success needs a saved file of at least 50*1024 =
												// 51200 bytes. A smaller file leaves the request
												// open, and because _screenCount was reset, the next
												// I-frame starts again from try 1.
												if ( file.length() >= (50*1024) &&  _ShotHandler != null) {
													Bundle data1 = new Bundle();
													//截屏成功
													data1.putString("bitmapPath", strLocalFilePath);
													SendMessage(_ShotHandler, 0, data1);
													MediaManager.savePicture(bitmap);
													_ShotHandler = null;		        
													_ShotChannelID = -1;
													_isShot = false;
												}
											}
										}				
									}
									else{
										_screenCount = 0;
										SendEmptyMessage(_ShotHandler, 1);
										_ShotHandler = null;
										_ShotChannelID = -1;
										_isShot = false;
									}
								}
							}
						}
					}
					else
					{
						// Pauses about 2 ms and drops the frame.
						ThreadSleep(0);	
					}
				}
			}
		}
	}
	
	private void printJson(JSONObject jsonData) {
	}
	///////////////////////////////////////////////////////////////////////////////
	public void OnCommand(int errCode, long lContext, int opcode, int errChannel, int subCode, int devType, int size, int mask, String devOnlyId, String devUser, String devPwd) {
		// errCode picks the event: 27 carries a JSON reply, 8 a server-offline notice and 26 a
		// channel event; other codes are ignored.
		switch (errCode){
       case 27:
    	 n++;
		 // devOnlyId holds "uuid|json"; the backslashes are needed because split takes a regular
		 // expression and "|" alone would match everywhere.
		 strArr = devOnlyId.split("\\|");
		 
		   JSONObject jsonData = SystemUtils.ParseStringToJSON(strArr[1]);
		   
		   // A missing action or result reads as -1.
		   int nAction = SystemUtils.getJSONItemToInt("action", jsonData, -1);
		   int nResult = SystemUtils.getJSONItemToInt("result", jsonData, -1);
		   if (106 == nAction){
				// Results 0 and 7 carry a file list, "[]" when empty. A missing list sends nothing, and
				// 6 and 99 are forwarded as the message what.
				if (nResult == 7 || nResult == 0) {
					String strFileList = SystemUtils.getJSONItem("file_list", jsonData);
					if (strFileList.trim().length() > 0) {
						Bundle data = new Bundle();
						data.putString("file_list",strFileList);
						SendMessage(_PlayBackVideoHandler, 0, data);
				     }
				} else if (nResult == 6) {
					SendMessage(_PlayBackVideoHandler, 6, null);
				} else if (nResult == 99) {
					SendMessage(_PlayBackVideoHandler, 99, null);
				} 
		   }
		   else if (104 == nAction)
		    {
				 // Any parsed result is forwarded as deviceId and result with message what 0; only
				 // result 0 adds the file_url.
				 if(-1 != nResult) { 
				
				   	  Bundle data = new Bundle();
				      data.putString("deviceId",strArr[0]);
				      data.putInt("result",nResult);
				      
					   switch (nResult) {
					    case 0:		  
							 data.putString("url",SystemUtils.getJSONItem("file_url", jsonData));
				          break;
					   default:
					       break;
						}
				
				      SendMessage(_RefreshCoverHandler,data);
				  }
		    }
		   else if (101 == nAction)
		    {
		    	int nMethod = SystemUtils.getJSONItemToInt("method", jsonData, -1);
				int nType = SystemUtils.getJSONItemToInt("type", jsonData, -1);
				// Result 0 or 7 with cam_conf is a settings read and goes to the receive handler
				// as what 1. Without cam_conf, a reply with method 0 and type 2 confirms a save
				// and sends what 0.
				if (nResult == 0 || 7 == nResult)
				{
					 if (jsonData.has("cam_conf"))
					 {
						Bundle bdData = new Bundle();
						bdData.putString("deviceId", strArr[0]);
						bdData.putString("setting", jsonData.toString());
						SendMessage(_ReceiveDeviceSettingHandler, 1, bdData);
					 }
					 else 
					 {
						if (nMethod == 0 && nType ==2)
						SendMessage(_SaveDeviceSettingHandler, 0, null);
					}
					 
				}
				else if(2 == nResult) {
					// Any result other than 0 or 7 on a method 0, type 2 reply reports what 3.
					if (nMethod == 0 && nType ==2)
					SendMessage(_SaveDeviceSettingHandler, 3, null);
				}
				else{
					if (nMethod == 0 && nType ==2)
						SendMessage(_SaveDeviceSettingHandler, 3, null);						

			    }
					    
		    }
			break;
		
		case 8:
			//服务器掉线通知
			SDK.SendEmptyMessage(_ServerOfflineNotifer, 0);
			break;
		  case 26:
			  // For any opcode other than 2, the context is mapped back to its channel and the
			  // handler gets Status 26 with uuid, index and context. An unknown context gives an
			  // empty key, and nothing is sent.
			  if (opcode != 2) 
			  {
				  String strKey = GetChannelKeyByID(GetChannelIDByContext(lContext));
				  if (strKey.trim().length() > 0)
					{
						Bundle bdData = new Bundle();
						//{设备ID,通道号}
						String[] strDevChannelInfo = ParseDeviceChannelKey(strKey);
						if(strDevChannelInfo != null && strDevChannelInfo.length >= 2)
						{
							bdData.putString("DeviceUUID", strDevChannelInfo[0]);
							bdData.putInt("ChannelIndex", SystemUtils.ConvertStringToInt(strDevChannelInfo[1], -1));
							bdData.putLong("Context", lContext);
							bdData.putInt("Status", 26);
							SendMessage(_ConnectChannelP2PHandler, bdData);					
						}
					}
			  }
			  break;
		  default:
			
			break;
			
		}
		}

	
	/**
	 * 登陆和通道连接的状态回调
	 */
	public void OnStatus(int value, long sessionId, int status, String dst_uuid, long context, long deviceChannelID){

		System.out.println("2016.04.06TEST sessionId:"+ sessionId + ";Value:"+ value + ";deviceChannelID:" + deviceChannelID + ";status:"+status);
		switch (value){
		case  1:
			//login fail
			if (status == -4999 && _isRun) {
				_isRun = false;
				_SDKHaveLogin = false;
			}
			break; 
			
		case 2:			
			String strKey = GetChannelKeyByID(deviceChannelID);
			if (strKey.trim().length() > 0) {
				// Status 0 stores the context, which marks the channel connected for
				// GetChannelPlayContext and lets CreateChannelP2P and CloseChannel find it.
				if (status == 0)
				{
					_InformationLock.lock();
					_ChannelPlayContext.put("" + deviceChannelID, context);
					_InformationLock.unlock();
				}
				// Every status, success or not, is forwarded to the connect handler with message
				// what 0.
				Bundle bdData = new Bundle();
				//{设备ID,通道号}
				String[] strDevChannelInfo = ParseDeviceChannelKey(strKey);
				System.out.println("2016.04.15TEST     OnStatus ParseDeviceChannelKey(strKey):" + strKey);
				if(strDevChannelInfo != null && strDevChannelInfo.length >= 2) {
						bdData.putString("DeviceUUID", strDevChannelInfo[0]);
						bdData.putInt("ChannelIndex", SystemUtils.ConvertStringToInt(strDevChannelInfo[1], -1));
						bdData.putLong("Context", context);
						bdData.putInt("Status", status);
						SendMessage(_ConnectChannelP2PHandler, bdData);
					System.out.println("2016.04.15TEST     OnStatus strDevChannelInfo[0]:" + strDevChannelInfo[0] + ";strDevChannelInfo[1]:" + strDevChannelInfo[1] + ";Context:" + context + ";status:" + status);
				}
				
			}
			else
			{
				// An id with no key still records its context, and the handler gets a message with
				// no uuid or index.
				if (status == 0)
				{
					_InformationLock.lock();
					_ChannelPlayContext.put("" + deviceChannelID, context);
					_InformationLock.unlock();
				}
				Bundle bdData = new Bundle();
				bdData.putLong("Context", context);
				bdData.putInt("Status", status);
				SendMessage(_ConnectChannelP2PHandler, bdData);
			}
			break;
		    case 3:
			//服务器断开
			_SDKHaveLogin = false;
			SDK.SendEmptyMessage(_ServerOfflineNotifer, 0);
			break;		
		    default:
			break;
		}
	}
	
	/**
	 *异常消息回调
	 */
	public void OnExCommand(String strKey, byte[] message, int mlength){
		
	}	

	/**
	 * Returns "Error" for every code.
	 */
	public static String GetErrorStr(int nErrorCode){
		return "Error";
	}
	
	public static int connectChannelP2P_device(String strUUID, int nChannelIndex,Monitor monitor, AVDecoder avdecoder, Handler hd) {
		// Unlike ConnectChannelP2P, skips the login check and decoder storage, marks the channel
		// for soft decoding from the start, and connects even when a context already exists.
		long lChannelID = GetChannelIDByKey(strUUID, nChannelIndex);
			SDK.SetMonitor(lChannelID, monitor);
			SetChannelDecodeType(lChannelID, true);
			int nRet = SDK.P2PConnect(strUUID, lChannelID);
			if(nRet == 0){
				_ConnectChannelP2PHandler = hd;
			}
			return nRet;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void SendMessage(Handler hd, Bundle bdData) {
		// While a bundle is given, msg.what stays at its default of 0.
		SendMessage(hd, -1, bdData);
	}
	
	/**
	 * A what of -1 leaves msg.what unset. With a bundle the message carries it; without one,
	 * sendEmptyMessage posts what as given, so SendMessage(hd, -1, null) posts what -1. A null
	 * handler is ignored and exceptions are swallowed.
	 */
	public static void SendMessage(Handler hd, int what, Bundle bdData) {
		m_SendMessageLock.lock();
		if (hd != null) {
			boolean blnHaveMessage = false;
			try {
				Message msg = new Message();
				if (what != -1) {
					msg.what = what;
				}
				if (bdData != null) {
					msg.setData(bdData);
					blnHaveMessage = true;
				}
				if (blnHaveMessage) {
					hd.sendMessage(msg);	
				} else {
					hd.sendEmptyMessage(what);
				}				
			} catch (Exception e){
				
			}
		}
		m_SendMessageLock.unlock();
	}
	
	public static void SendEmptyMessage(Handler hd, int what) {
		SendMessage(hd, what, null);	
	}
	
	/**
	 * Pauses the caller for 2 ms; if interrupted, the stack trace is printed and the sleep ends
	 * early.
	 */
	private static void ThreadSleep(int n) {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean Test_OpenFile(long nContext) {
		// Opens Test_<context>.264 once per context and keeps the file under "S_" + context even
		// if Open fails. A later call then returns true without reopening, which is why the
		// writers check IsOpen.
		boolean blnRet = false;
		if (!_WriteFileList.containsKey("S_" + nContext)) {
			MyFile file = new MyFile();		
			blnRet = file.Open("Test_"+nContext+".264");
			_WriteFileList.put("S_" + nContext, file);
		} else {
			blnRet = true;
		}
		
		return blnRet;
	}
	
	public static boolean Test_WriteFileNewLine(String strLine){
		// Lines written without a context all go to one file under the fixed context 999999999.
		return Test_WriteFileNewLine(999999999, strLine);
	}
	
	public static boolean Test_WriteFileNewLine(long nContext, String strLine){
		boolean blnRet = false;
		
		if (Test_OpenFile(nContext)) {
			MyFile file = (MyFile)_WriteFileList.get("S_" + nContext);
			if (file.IsOpen()) {
				// Each line ends with CR LF.
				file.WriteLine(strLine+"\r\n");
				blnRet = true;
			}
		}		
		
		return blnRet;
	}
	
	private static boolean Test_WriteFile(long nContext, byte[] data){
		boolean blnRet = false;
		
		if (Test_OpenFile(nContext)) {
			MyFile file = (MyFile)_WriteFileList.get("S_" + nContext);
			if (file.IsOpen()) {
				file.Write(data);
				blnRet = true;
			}
		}
		
		return blnRet;
	}
	
	public static void SetDecoderModel(String strUUID, int nChannelIndex, int nType) {
		// An unknown uuid and index get a new id, whose context is 0.
		long lDeviceChannelID = GetChannelIDByKey(CreateDeviceChannelKey(strUUID, nChannelIndex));
		SetDecoderModel(lDeviceChannelID, nType);
	}
	
	public static void SetDecoderModel(long lDeviceChannelID, int nType) {
		// Sends the mode with the channel's context, or 0 when the channel is not connected.
		SetDecoderModel(nType, GetChannelPlayContext(lDeviceChannelID));
	}
	
	public static String getJsonString(String sid){
		// Action 109 request; sid "AB12" gives AB12|{"type":1,"action":109,"sid":"AB12"}.
		String sid_send = sid + "|{\"type\":1,\"action\":109,"+"\"sid\":\"" + sid + "\"}";
		return sid_send;
	}
	
	public static String getJson(String sid,int channel){
		// Action 104 request used by StartRefreshCover; "AB12" with channel 2 gives
		// AB12|{"type":1,"action":104,"sid":"AB12","channel":2}.
		String sid_send = sid + "|{\"type\":1,\"action\":104,"+"\"sid\":\"" + sid + "\","+
				"\"channel\":"+ channel + "}";
		return sid_send;
	}

	/******************************************************************************************/
	
	public native static int  AlarmDataPlayBack(byte[] data, int nSize, byte[] dstData);
	public native static int  AnalysisFactoryType(String strUUID);
	public native static int  CleanPool(long lPool);
	public native static long CurlSet();
	public native static int  CurlSetOperation(String strServer, int method, int code);
	public native static int  CurlSetOperation(String strServer, int method, int code, int nSrcVersion, long lContext);
	public native static int  CurldownloadFinish(long lHandle);
	public native static int  DataSourceDeviceType(int nType);
	public native static int  DecodeUuid(String strSrcUuid, byte[] outUuid);
	public native static int  DeviceSDKSetConfig(String json);
	public native static String  EncodeUuid(byte[] outUuid, String strUuid, int nListenType, int nDevType, int nDbID, int nSn, int nChannel, String macAddr);
	public native static int  ExtCommandReq(int nIdx, String strCmd, byte[] data, int nLength);
	public native static int  ExtInit(String strServer, int nTimeout, int nVerifyMode, String strExtra);
	public native static void  ExtUnInit();
	public native static int  Ffmpegh264DecoderInit(int nWidth, int nHeight, int nColorType, int nThreadCount);
	public native static int  Ffmpegh264DecoderUninit();
	public native static int  Ffmpegh264EnCoder(byte[] srcData, int srcLength, byte[] dstData,int [] width,int frameType,int qp);
	public native static int  Ffmpegh264EncoderInit(int width,int height,int framerate,int bitrate);
	public native static int  Ffmpegh264EncoderUninit();
	public native static int  Ffmpegh264ToMp4(String strFrom264Path,String strFromAacPath,String strToMp4Path,int nMediaLen);
	public native static int  GetBmp32Frame(int width, int height, int nBev, int[] color, int [] size);
	public native static int  GetBmp32Framebyte(int width, int height, int nBev, byte[] color, int []size);
	public native static int  GetH264(int[] length, int nTunnel);
	public native static int  GetHiKangData( byte[] outData, int []outDataSize);
	public native static int  HeartBeat(int nErrCode, String UUID, int nPid, String strParms, String strServer);
	public native static int  Init();
	public native static int  InputHiKangData(byte[] inData, int nLength);
	public native static int  Login(String strServer, int nPort, int nEncryptMode, String strUser, String strNick, String strPass);
	public native static int  Logout();
	public native static int  ModifyPassword(String strOldPassword, String strNewPassword);
	public native static int  P2PClose(long lHandle);
	public native static int  P2PCloseChannel(long lHandle, int nIndex);
	public native static int  P2PConnect(String strUUID, long lChannelID);
	public native static int  P2PCreateChannel(long lContext, int nSrcChannel, int nIndex, int nTimeout, int nSize, int nSrcWidth, int nSrcHeight);
	public native static int  P2PTransfor(String strUUID, long[] outHandle);
	public native static int  PlaybackCtrl(long lContext, int nIndex, String strName, String strStartTime, String strStopTime, int nChannel, int nCommand);
	public native static int  RealPlay(String strUUID, int nChannelIndex, int nOption, int nFrameRate, long lContext);
	public native static int  ScreenShots(byte[] srcData, int nSrcDataSize, byte[] outData, long nDataSize, int nWidth, int nHeight);
	public native static int  ScreenShotsNv21ToRgb24(byte[] nv21, String strFile, int nWidth, int nHeight);
	public native static int  SendData(byte[] data, int nLength, int nType, int nChannel, int nFlag);
	public native static int  SendJsonPck(int nFlag, String strJson);
	public native static int  SendMediaInfo(long lContext, int nFlags, int nMediaType, int nAudioBits, 
						int nSamplingRate, int nChannels, int n16Audio, int nFrameRate, int nWidth, int nHeight);
	public native static int  SendSnapshotData(int nChannel, byte[] data, int nSize);
	public native static int  SetDecoderModel(int nType);
	public native static int  SetDecoderModel(int nType, long lContext);
	public native static int  SetFinishVideo(String filename, long nContext);
	public native static int  SetVideoPath(String strFileName, String aacFileName, long lContext);
	public native static byte[]  StartupLoadLocalMedia();
	public native static void StopPlay(int nPlayId);
	public native static void  UnInit();
	public native static int  upLoadLocalMedia(byte[] data, int nSize, boolean blnFlag);
	public native static int  uploadlocalsnapshot(byte[] data, int nSize, byte[] dstData, int deviceID);
}
