/*
 * Wraps two HTTP backends for the app: a portal API that takes JSON bodies sent with Apache
 * HttpClient, and a cloud platform whose host depends on the region and is reached through
 * HttpURLConnectionTools. Portal calls build their JSON with JSONHelper and return either the
 * reply's integer "state" or the raw body. Cloud calls send form or query parameters and read a
 * "msg" (sometimes "success" or "return") field from the JSON in the "data" entry of the returned
 * map. loginMN fills the session id, user id and user name in Constants, loginOutMN clears them,
 * and most cloud calls read them, so a cloud login has to come first. getMNUserDeviceList rebuilds
 * the device online and ownership caches under _InformationLock, and getMNDeviceIsOnLine,
 * getMNDeviceIsOwn and deleteMNDevice read those caches.
 */
package com.valbevan.vssmobile.http;

import P2P.SDK;

import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.entity.PushConfig;
import com.valbevan.vssmobile.entity.RegisterDevice;
import com.valbevan.vssmobile.entity.RegisterUser;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.HttpURLConnectionTools;
import com.valbevan.vssmobile.utils.JSONHelper;
import com.valbevan.vssmobile.utils.MD5Util;
import com.valbevan.vssmobile.utils.SystemUtils;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求中心类
 */
public class HttpCenter {

    /**
     * Base of the portal API. Each portal method appends its action path to it, e.g. "users/login"
     * or "device/addDevice".
     */
    private static final String HTTP_HOST = "http://www.p2p-portal.example/services/p2p_openapi_v1/";
    /**
     * Put before every login name sent to the cloud platform: in registration, in logon and in the
     * reset-password key. A login name "abc" is sent as "VSS_abc".
     */
    private static final String MN_UserNamePreTag = "VSS_";

    /**
     * Public and mutable. Each endpoint field below is concatenated from this value or from
     * MN_ETShostUrl once, at class initialisation, so the endpoints pick up a new host only when
     * SetMNServerType reassigns them.
     */
    public static String MN_hostUrl = "http://ts.cloud-relay.example"; /***默认中国服务器***/
    /**
     * Host for logon and device queries. It is kept apart from MN_hostUrl because it carries its
     * own port, and SetMNServerType switches both together.
     */
    private static String MN_ETShostUrl = "http://ts.cms.cloud-relay.example:9601"; /***默认中国服务器***/
    private static String MN_CMShostUrl = "cms.media-hub.example";
    /**
     * Each endpoint captures the host value at the time it is built. SetMNServerType rebuilds
     * every one of them, so a new endpoint field must be rebuilt there as well, or it stays on the
     * previous region.
     */
    private static String MN_Register_ActionName = MN_hostUrl + "/android/register";
    private static String MN_logon = MN_ETShostUrl + "/logon_v1";
    private static String MN_logout = MN_hostUrl + "/logout";
    private static String MN_JPushAlias = MN_hostUrl + "/jpush/setAlias";
    private static String MN_JPushReg = MN_hostUrl + "/jpush/register";
    private static String MN_AddDevice = MN_hostUrl + "/android/deviceIntoUsers";
    private static String MN_SetDevicePush = MN_hostUrl + "/device/setDevicePush";
    private static String MN_UpdatePassword = MN_hostUrl + "/android/updatePwd";
    private static String MN_ReSetPassword = MN_hostUrl + "/mobile/setPsw";
    private static String MN_GetDeviceVersion = MN_hostUrl + "/device/getVersion";
    private static String MN_QueryDevicesInfo = MN_ETShostUrl + "/query_dev_info";
    private static String MN_QueryChannelInfo = MN_hostUrl + "/mobile/getDeviceChannel";
    private static String MN_QueryMessageInfo = MN_hostUrl + "/android/getMessage";
    private static String MN_UpdateDeviceName = MN_hostUrl + "/android/updateDevName";
    private static String MN_GetAlarmRecordRealURL = MN_hostUrl + "/android/getUrl"; 
    private static String MN_DeleteDevice = MN_hostUrl + "/android/delDevice";
    private static String MN_AppointDeleteDevice = MN_hostUrl + "/android/appointUserDelDevice";
    private static String MN_DeleteDeviceAlarmMessage = MN_hostUrl + "/mobile/removeMessage";
    private static String MN_ReadDeviceAlarmMessage = MN_hostUrl + "/mobile/readMessage";
    private static String MN_UpdateDevice = MN_hostUrl + "/device/update";
    private static String MN_SaveDeviceSetting = MN_hostUrl + "/device/saveDesConfig";
    
    /**
     * Literal reply tokens compared with the "msg" field of cloud responses. MN_Ret_True is
     * compared with the "return" field in SaveSettingToMNDevice, and the failure texts are
     * compared with "desc" in loginMN.
     */
    private static String MN_Ret_Success = "success";
    private static String MN_Ret_True = "true";
    private static String MN_Ret_Failure = "failure";
    private static String MN_CtrlAccess = "ctrl_access";
    private static String MN_Ret_ExistOtherUser = "existOtherUser";
    private static String MN_Ret_PasswordNoMatchError = "password no match";
    private static String MN_Ret_UserNotExistsError = "user not exists";
    private static String MN_Ret_Error = "error";
    private static String MN_Ret_PasswordError = "pwd_error";
    private static String MN_Ret_NotUpVer = "notupver";
    
    /**
     * Held while getMNUserDeviceList clears and refills the two state maps, and while the getters
     * read them, so a reader never sees a map that has been cleared but not yet refilled.
     */
    private static Lock _InformationLock = new ReentrantLock();
    /**
     * Push registration id stored by setMNJPushID. loginMN appends it to the logon query when it
     * is not blank, and the two-argument setMNAlias sends it as the registrationId.
     */
    private static String _MNJPushID = "";
    /**
     * Counts loginMN attempts since the last successful logon. It goes up on every entry and is
     * reset to 0 only on success. The register-or-reset-and-retry branches run only while it is
     * below 3, which limits the recursion: calls one and two may retry, and call three returns
     * without retrying.
     */
    private static int _loginFailCount = 0;
	/**
	 * Maps a device uuid to the online value from the last device list. getMNDeviceIsOnLine treats
	 * only the string form "1" as online.
	 */
	private static Map<String, Object> MNUserDeviceOnlineState = new HashMap<String, Object>();
	/**
	 * Maps a device uuid to its ownership value. It is read back through Boolean.parseBoolean, so
	 * anything other than a case-insensitive "true" means not owned.
	 */
	private static Map<String, Object> MNUserDeviceOwnState = new HashMap<String, Object>();
    /**
     * Cover strings keyed as uuid + "_" + channel. Entries are only added or overwritten and are
     * never cleared.
     */
    private static Map<String, String> _DeviceChannelCover = new HashMap<String, String>();
    
    /**
     * 设置云平台HTTP请求地址信息
     * @param strCountryCode 国家代码标识
     */
    public static void SetMNServerType(String strCountryCode) {
    	// Upper-casing makes the "SO" check case-insensitive. A null country code throws
    	// NullPointerException here, before any endpoint is changed.
    	String strCC = strCountryCode.toUpperCase();
    	MN_hostUrl = "http://ts.cloud-relay.example"; //默认中国
    	MN_ETShostUrl = "http://ts.cms.cloud-relay.example:9601";
    	// "SO" maps to the "us" region. Any other code becomes its own lowercase subdomain: "DE"
    	// produces hosts that start with "de." and "de.cms.". No list of valid codes is checked.
    	if (strCC.equals("SO")) {
    		MN_hostUrl = "http://us.cloud-relay.example";
        	MN_ETShostUrl = "http://us.cms.cloud-relay.example:9601";
    	} else {
    		MN_hostUrl = "http://" + strCC.toLowerCase() + ".cloud-relay.example";
    		MN_ETShostUrl = "http://" + strCC.toLowerCase() + ".cms.cloud-relay.example:9601";
    	}
    	// Every endpoint has to be rebuilt here because each one was concatenated from the old
    	// host when the class loaded. Reassigning only MN_hostUrl would leave them pointing at the
    	// previous region.
    	MN_Register_ActionName = MN_hostUrl + "/android/register";
        MN_logon = MN_ETShostUrl + "/logon_v1";
        MN_logout = MN_hostUrl + "/logout";
        MN_JPushAlias = MN_hostUrl + "/jpush/setAlias";
        MN_JPushReg = MN_hostUrl + "/jpush/register";
        MN_AddDevice = MN_hostUrl + "/android/deviceIntoUsers";
        MN_SetDevicePush = MN_hostUrl + "/device/setDevicePush";
        MN_UpdatePassword = MN_hostUrl + "/android/updatePwd";
        MN_ReSetPassword = MN_hostUrl + "/mobile/setPsw";
        MN_GetDeviceVersion = MN_hostUrl + "/device/getVersion";
        MN_QueryDevicesInfo = MN_ETShostUrl + "/query_dev_info";
        MN_QueryChannelInfo = MN_hostUrl + "/mobile/getDeviceChannel";
        MN_QueryMessageInfo = MN_hostUrl + "/android/getMessage";
        MN_UpdateDeviceName = MN_hostUrl + "/android/updateDevName";
        MN_GetAlarmRecordRealURL = MN_hostUrl + "/android/getUrl";
        MN_DeleteDevice = MN_hostUrl + "/android/delDevice";
        MN_AppointDeleteDevice = MN_hostUrl + "/android/appointUserDelDevice";
        MN_DeleteDeviceAlarmMessage = MN_hostUrl + "/mobile/removeMessage";
        MN_ReadDeviceAlarmMessage = MN_hostUrl + "/mobile/readMessage";
        MN_UpdateDevice = MN_hostUrl + "/device/update";
        MN_SaveDeviceSetting = MN_hostUrl + "/device/saveDesConfig";
    }

    /**
     * 注册设备信息
     */
    public static int registerDevice(RegisterDevice device, String devicesn) {
        // Returns 1 when the request throws or the status is not 200. Otherwise it returns the
        // server's "state". getInt throws for a missing or non-numeric state, the catch handles
        // it, and the result stays 1.
        int state = 1;
        String deviceString = JSONHelper.generateDevice(device, devicesn);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "mobiledevice.register");
        try {
            StringEntity entity = new StringEntity(deviceString, "UTF-8");
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);

            HttpClient httpClient = new DefaultHttpClient();
            // 30-second connect and read timeouts. Every portal call in this class uses the same
            // pair, so a dead portal blocks the calling thread for up to that long per phase.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);// 取出应答字符串
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 向服务器发送注册/取消注册请求
     */
    public static int registerOrNotDevice(RegisterDevice device, List<String> devicesnlist,
            String method) {
        // The action path comes from the caller, so the same method serves both register and
        // unregister on the portal. The body lists every serial in devicesnlist, and the result
        // follows the same 1-on-failure rule as registerDevice.
        int state = 1;
        String deviceStringList = JSONHelper.generateDeviceList(device, devicesnlist);
        HttpPost httpPost = new HttpPost(HTTP_HOST + method);
        try {
            StringEntity entity = new StringEntity(deviceStringList);
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type", "application/json");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);// 取出应答字符串
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }
    
    /**
     * 向云平台服务器注册设备
     * 
     * @param sn 设备序列号
     * @param vn 设备验证码
     * @param strlongitude 经度坐标
     * @param strlatitude 纬度坐标
     * @param straddress 设备位置
     */
    public static void registerMNDevices(final String sn, final String vn, final String strlongitude, final String strlatitude, final String straddress, final Handler addDeviceHandler) {
    	//为保证操作流畅，百接调用接口不做等待
    	new Thread() {
    		// Runs on a new thread so the caller is not blocked. The result reaches the caller
    		// only as the Handler message code: 0 for "success", -2 for "existOtherUser", and -1
    		// for a non-200 reply or any other msg.
    		public void run() {
    			int nRet = -1;
    			JSONObject json = null;
    			HashMap<String, String> params = new HashMap<String, String>();
    			// The owner id comes from Constants.MN_userid, so loginMN must already have set
    			// it, or the device is bound to an empty user id.
    			params.put("userId", Constants.MN_userid);
    			params.put("sn", sn);
    			params.put("vn", vn);
    			params.put("longitude", strlongitude);
    			params.put("latitude", strlatitude);
    			params.put("address", straddress);
    			Map<String, Object> map = HttpURLConnectionTools.post(MN_AddDevice, params);
    			if (SystemUtils.getMapItemToInt("code", map) == 200) {
        			try {
        				json = new JSONObject(SystemUtils.getMapItem("data", map));
        			} catch (JSONException e1) {
        				e1.printStackTrace();
        			}
        			String msg = SystemUtils.getJSONItem("msg", json);
                    if (MN_Ret_Success.equals(msg)) {
                    	nRet = 0;
                    } else if (MN_Ret_ExistOtherUser.equals(msg)) {
                    	nRet = -2;
                    }
                }
    			// Each path that reaches this line sends exactly one empty message. Callers must
    			// handle it on the Handler's thread, not expect a return value.
    			addDeviceHandler.sendEmptyMessage(nRet);
    		}
    	}.start();
    }
    
    /**
     * 删除设备信息
     * 
     * @param devInfo 设备信息
     * @return 删除状态信息，-1：失败；0：成功；
     */
    public static int deleteMNDevice(DeviceInfo devInfo)
    {
    	// Starts at -1. It becomes 0 only when a 200 reply carries msg "0" or "success".
    	int state = -1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", devInfo.getUuid());
		params.put("userId", Constants.MN_userid);
    	String strDeviceAction = MN_DeleteDevice;
	    // Owned devices use the plain delete endpoint and shared devices use the appoint-user
	    // endpoint. Ownership comes from the cache, and getMNDeviceIsOwn may fetch the device list
	    // first, so this call can make two network requests. An unknown uuid counts as not owned.
	    if(!getMNDeviceIsOwn(devInfo.getUuid())) {
    		strDeviceAction = MN_AppointDeleteDevice;
	    }  
    	Map<String, Object> map = HttpURLConnectionTools.post(strDeviceAction, params);
    	int nCode = SystemUtils.getMapItemToInt("code", map);
    	if (200 == nCode) {
    		String strData = SystemUtils.getMapItem("data", map);
			try {
				JSONObject json = new JSONObject(strData);
				String strMsg = SystemUtils.getJSONItem("msg", json).trim();
				// msg is trimmed before the checks, so " 0 " is accepted. "success" is matched in
				// any letter case: " Success " also gives 0.
				if(strMsg.equals("0")){
					state = 0;
				}else{
					if (MN_Ret_Success.toUpperCase().equals(strMsg.toUpperCase())) {
						state = 0;
					}else{
						state = -1;	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				state = -1;
			}
        } else {
        	state = -1;
        }
    	return state;
    }
    
    /**
     * 读取设备硬件推送报警消息
     * 
     * @param strMID 报警消息ID串，格式为string[,string[,……]]
     * @param strSID 设备序列号
     * @param strUserID APP当前用户ID
     * @return "已读"状态标识，-1：失败，0：成功
     */
    public static int readMNDeviceAlarmMessage(String strMID, String strSID, String strUserID) {
    	// Only the HTTP code decides the result here; the reply body is not read. The userId sent
    	// is Constants.MN_userid, not strUserID.
    	int state = 0;
    	HashMap<String, String> params = new HashMap<String, String>();
    	// A blank mid or sid is left out of the request entirely. The server then receives only
    	// the filters that were given. trim() throws on a null argument.
    	if (strMID.trim().length() > 0) {
    		params.put("mid", strMID);
    	}
    	if (strSID.trim().length() > 0) {
    		params.put("sid", strSID);
    	}
    	params.put("userId", Constants.MN_userid);
    	Map<String, Object> map = HttpURLConnectionTools.post(MN_ReadDeviceAlarmMessage, params);
    	int nCode = SystemUtils.getMapItemToInt("code", map);
    	if (200 == nCode) {
			state = 0;
        } else {
        	state = -1;
        }
    	return state;
    }
    
    /**
     * 删除设备硬件推送报警消息
     * 
     * @param strMID 报警消息ID串，格式为string[,string[,……]]
     * @param strSID 设备序列号
     * @param strUserID APP当前用户ID
     * @return 删除报警消息状态标识，-1：失败，0：成功
     */
    public static int deleteMNDeviceAlarmMessage(String strMID, String strSID, String strUserID) {
    	// Unlike the read call, mid and sid are always sent, even when empty. Success needs msg to
    	// be exactly "0"; "success" counts as failure.
    	int state = -1;
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("mid", strMID);
    	params.put("sid", strSID);
    	params.put("userId", Constants.MN_userid);
    	Map<String, Object> map = HttpURLConnectionTools.post(MN_DeleteDeviceAlarmMessage, params);
    	int nCode = SystemUtils.getMapItemToInt("code", map);
    	if (200 == nCode) {
    		String strData = SystemUtils.getMapItem("data", map);
			try {
				JSONObject json = new JSONObject(strData);
				String strMsg = SystemUtils.getJSONItem("msg", json);
				if("0".equals(strMsg)){
					state = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				state = -1;
			}
        } else {
        	state = -1;
        }
    	return state;
    }

    /**
     * 往推送服务器上传配置
     */
    public static int upLoadConfig(String pushtoken, String token, PushConfig config) {
        // Same contract as registerDevice: 1 for a transport failure or a non-200 status,
        // otherwise the server's "state".
        int state = 1;
        String configString = JSONHelper.generatePushConfig(pushtoken, token, config);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "mobiledevice.pushconfigupload");
        try {
            StringEntity entity = new StringEntity(configString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 从推送服务器上下载配置信息
     */
    public static String downLoadConfig(String pushtoken, String token) {
        // Returns the raw response body unparsed. It returns "" on a non-200 status or an
        // exception, so callers must treat an empty string as failure.
        String jsonString = JSONHelper.generatDownLoadConfig(pushtoken, token);
        String result = "";
        HttpPost httpPost = new HttpPost(HTTP_HOST + "mobiledevice.pushconfigdownload");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 设置设备推送类型
     * 
     * @param strSid 设备序列号
     * @param nPushType 设备推送类型
     * @return 状态标识，-1：失败，0：设备修改成功
     */
    public static int setMNDevicePush(String strSid, int nPushType) {
	    // An empty sid returns -1 without any request. A reply map without a "code" entry throws
	    // inside the try. The catch-all swallows it and the result stays -1.
	    int nRet = -1;
		try {
		    if (!"".equals(strSid)) {
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("sid", strSid);
		    	params.put("ctrlAccess", nPushType+"");
		    	Map<String, Object> map = HttpURLConnectionTools.post(MN_SetDevicePush, params);
		    	if (Integer.parseInt(map.get("code").toString()) == 200) {
		    		if (map.containsKey("data")) {
		    			String strResult = map.get("data").toString();
	    				if (strResult.length() > 0){
	    					JSONObject json = new JSONObject(strResult);
				            if (json.has("msg")) {
				            	String strMsg = json.getString("msg");
				                // Only an exact, case-sensitive "success" counts. Any other msg,
				                // or a data entry that is missing or empty, leaves -1.
				                if (MN_Ret_Success.equals(strMsg)) { 
				                	nRet = 0;
				                }
				            }
	    				}
		    		}
		    	}
		    }
		} catch (Exception e) {
		}
		return nRet;
    }
    
    /**
     * 设置极光推送ID
     * 
     * @param strID
     */
    public static void setMNJPushID(String strID) {
    	// Only stores the id. It takes effect at the next loginMN call or the next
    	// setMNAlias(String, String) call.
    	_MNJPushID = strID;
    }
    
    /**
     * 向云平台设置推送标识
     * 
     * @param strSID
     * @return 推送设置状态标识
     */
    public static boolean setMNAlias(String strSID,String strTimetoken) {
    	// Uses the stored push id. If setMNJPushID was never called, the id is empty and the
    	// three-argument overload returns false without a request.
    	return setMNAlias(_MNJPushID, strSID, strTimetoken);
    }
    
    /**
     * 向云平台设置极光推送标识
     * 
     * @param strRegID
     * @return 推送设置状态标识
     */
    public static boolean setMNJPushReg(String strRegID) {
	    // True means only that the HTTP code was 200; the reply body is not inspected. Any
	    // exception, including a missing "code" entry, gives false.
	    boolean blnRet = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("registrationId", strRegID);
		    params.put("system", "android");
			if (Integer.parseInt(HttpURLConnectionTools.post(MN_JPushReg, params).get("code").toString()) == 200) {
				blnRet = true;
			}
		} catch (Exception e) {
		}
		return blnRet;
	}
    
    /**
     * 向云平台设置推送标识
     * 
     * @param strJPushID 极光推送ID号
     * @param strSID 设备序列号
     * @return 推送设置状态标识
     */
    public static boolean setMNAlias(String strJPushID, String strSID, String strTimetoken) {
	    // A null or blank push id returns false without a request. The alias sent is the MD5 of
	    // the device serial, not the raw serial.
	    boolean blnRet = false;
		try {
		    if ((strJPushID != null) && (strJPushID.trim().length() > 0)) {
		    	HashMap<String, String> params = new HashMap<String, String>();
			    params.put("registrationId", strJPushID);
			    params.put("alias", MD5Util.MD5(strSID));
				if (Integer.parseInt(HttpURLConnectionTools.post(MN_JPushAlias, params).get("code").toString()) == 200) {
					blnRet = true;
				}
		    }
		} catch (Exception e) {
		}
		return blnRet;
	}
    
    /**
     * 向云平台注册用户信息
     * 
     * @param registerUser
     * @return 包含注册信息的JSON字符串，可以为""(注册失败)
     */
    public static String registerMNUser(RegisterUser registerUser) {
	    // Returns the whole data JSON string whenever it contains a "msg" key, whatever its value.
	    // Callers such as loginMN must check msg for "success" themselves. It returns "" for a
	    // non-200 reply, empty data or any exception.
	    String strRet = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", MN_UserNamePreTag + registerUser.getLoginname());
			params.put("password", registerUser.getPassword());
			// Email and phone are optional and are sent only when not null and not empty.
			if (null != registerUser.getEmail() && !"".equals(registerUser.getEmail())) {
				params.put("mail", registerUser.getEmail()); 
			}
			if (null != registerUser.getPhone() && !"".equals(registerUser.getPhone())) {
				params.put("mobile", registerUser.getPhone());
			}	
			
			Map<String, Object> map = HttpURLConnectionTools.post(MN_Register_ActionName, params);
			if (Integer.parseInt(map.get("code").toString()) == 200) {
				if (map.containsKey("data")) {
					String strResult = map.get("data").toString();
	    			  if (strResult.length() > 0){
	    				  JSONObject json = new JSONObject(strResult);
	    				  if (json.has("msg")) {
	    					  String strMsg = json.getString("msg");
	    					  strRet = strResult;
	    					  MN_Ret_Success.equals(strMsg);
	    				  }
	    			  }
				}
			}
		} catch (Exception e) {
		}
		return strRet;
    }
    
    /**
     * 向云平台重置用户密码
     * 
     * @param strUserName 用户名
     * @param strNewPassword 新密码
     * @return 包含修改密码信息的JSON字符串，可以为""(修改密码失败)
     */
    public static String modifyMNUserPassword(String strUserName, String strNewPassword) {
	    // Returns the data JSON string when it has a "msg" key, whatever the value, and ""
	    // otherwise. Only JSONException is caught, so a missing "code" entry or a non-numeric code
	    // propagates to the caller.
	    String strRet = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("username", MN_UserNamePreTag + strUserName);
		    params.put("newPwd", strNewPassword);
		    // The key is MD5(MD5(prefix + name + yyyyMMdd)) using the device's local date. For
		    // user "abc" on the day 20240102 it hashes "VSS_abc20240102" twice, so the key changes
		    // at local midnight.
		    String strDate = TimeUtil.getCurrentTime("yyyyMMdd");
		    String strKeys = MD5Util.MD5(MD5Util.MD5(MN_UserNamePreTag + strUserName + strDate));
		    params.put("keys", strKeys);
		    Map<String, Object> map = HttpURLConnectionTools.post(MN_ReSetPassword, params);
		    if (Integer.parseInt(map.get("code").toString()) == 200) {
		    		if (map.containsKey("data")) {
		    			String strResult = map.get("data").toString();
		    			  if (strResult.length() > 0){
		    				  JSONObject json = new JSONObject(strResult);
		    				  if (json.has("msg")) {
		    					  String strMsg = json.getString("msg");
		    					  strRet = strResult;
		    					  MN_Ret_Success.equals(strMsg);
		    				  }
		    			  }
		    		}
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
    }
    
    
    /**
     * 向云平台修改用户密码，此接口失败时使用当前用户名调用重置密码接口再次修改密码
     * 
     * @param strUserID 用户ID
     * @param strOldpassword 旧密码
     * @param strNewPassword 新密码
     * @return 固定返回0
     */
    public static int modifyMNUserPassword(String strUserID, String strOldpassword, String strNewPassword) {
    	// nRet is never changed, so this always returns 0 and callers cannot learn the outcome.
    	int nRet = 0;
		try { 
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("userId", strUserID);
		    params.put("password", strOldpassword);
		    params.put("newPwd", strNewPassword);
		    Map<String, Object> map = HttpURLConnectionTools.post(MN_UpdatePassword, params);
		    // The fallback runs only when the HTTP code is 200. A 200 reply without data, without
		    // msg, or with msg other than "success" calls the reset endpoint with
		    // Constants.MN_username and the new password. A non-200 reply triggers no fallback.
		    if (SystemUtils.getMapItemToInt("code", map) == 200) {
		    	if (map.containsKey("data")) {
		    		String strResult = map.get("data").toString();
		    		if (strResult.length() > 0){
		    			JSONObject json = new JSONObject(strResult);
		    			if (json.has("msg")) {
		    				String strMsg = json.getString("msg");
		    				if (!MN_Ret_Success.equals(strMsg)) {
		    					modifyMNUserPassword(Constants.MN_username, strNewPassword);
		    				}
		    			} else {
		    				modifyMNUserPassword(Constants.MN_username, strNewPassword);
		    			}
		    		} else {
		    			modifyMNUserPassword(Constants.MN_username, strNewPassword);
		    		}
		    	} else {
		    		modifyMNUserPassword(Constants.MN_username, strNewPassword);
		    	}
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nRet;
    }
    
    /**
     * 退出云平台登录，无论结果如何都清除本地登录信息
     * 
     * @return 退出成功返回true
     */
    public static boolean loginOutMN() {
        // Returns true only when the server answers msg "success". Local login state is cleared
        // either way.
        boolean blnRet = false;
        JSONObject object = new JSONObject();
        try
        {
            object.put("mn_state", -3);
        }
        catch(JSONException e)
        {
        
            e.printStackTrace();
        }
        Map<String, Object> map;
        String msg;
		try {
			// Logout is a GET with the user id in the query. It must run before the fields are
			// cleared below, or an empty userId would be sent.
			map = HttpURLConnectionTools.get(MN_logout + "?userId=" + Constants.MN_userid);
			if(Integer.parseInt(map.get("code").toString()) == 200){
				JSONObject object1 = new JSONObject(map.get("data").toString());
				msg = object1.getString("msg");
				if(MN_Ret_Success.equals(msg)){
					Constants.MN_session_Id = "";
					Constants.MN_userid = "";
					Constants.MN_username = "";
					blnRet = true;
				}
			}
		}
		catch(JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
		}
        // Clears the session id, user id and user name after every outcome, including a network
        // failure. The next getMNUserDeviceList call sees the empty session and logs in again.
        Constants.MN_session_Id = "";
        Constants.MN_userid = "";
        Constants.MN_username = "";
        return blnRet;
    }

	/**
	 * Blank input gives an empty list. The array is split with fastjson and each element is
	 * re-parsed with org.json. A JSONException on one element skips only that element.
	 */
	private static List<Event> ParseMNEventMessageRecord(String strResult) {
		List<Event> lstRet = new ArrayList<Event>();
  		if (strResult.trim().length() > 0) {
  			JSONArray jsonArray = JSON.parseArray(strResult);
 			for (int i = 0; i < jsonArray.size(); i++) {
				try {
					Object obj = jsonArray.get(i);
    				JSONObject jsonObject = new JSONObject(obj.toString());
 					
 					Event event = new Event();
 					int nState = SystemUtils.getJSONItemToInt("evt_state", jsonObject);
 					// The status is inverted: evt_state 1 becomes "0", and every other value,
 					// including a missing one, becomes "1".
 					event.setStatus((nState==1)?"0":"1");
					event.setMediakey(SystemUtils.getJSONItem("kid", jsonObject)); 
					event.setDevicesn(SystemUtils.getJSONItem("uuid", jsonObject));
					event.setExpiretime(SystemUtils.getJSONItem("logtime", jsonObject));
					event.setAlarmtime(SystemUtils.getJSONItem("evt_time", jsonObject));	
					String strAlarmtype = "0";
					// Only the single values 1, 2, 4, 8 and 16 map to the fixed codes below. Any
					// other value, including a combination such as 3, keeps "0".
					int nAlarmtype = SystemUtils.getJSONItemToInt("evt_type", jsonObject);
					switch (nAlarmtype) {
						case 1:
							strAlarmtype = "774";
							break;
						case 2:
							strAlarmtype = "775";
							break;
						case 4:
							strAlarmtype = "1";
							break;
						case 8:
							strAlarmtype = "513";
							break;
						case 16:
							strAlarmtype = "776";
							break;
						default:
							break;
					}
					event.setAlarmtype(strAlarmtype);
					event.setAlarmlevel(SystemUtils.getJSONItem("alarmlevel", jsonObject));		
					event.setMedianum("1");
					event.setChannel(SystemUtils.getJSONItem("evt_channel", jsonObject));
					event.setMNAlarmRecordURL(SystemUtils.getJSONItem("evt_video", jsonObject));
					event.setMNAlarmRecordLen(SystemUtils.getJSONItemToInt("evt_vsize", jsonObject));
					// A zero evt_vsize clears the video URL, so only events with a non-zero video
					// size keep a record URL.
					if(event.getMNAlarmRecordLen() == 0){
						event.setMNAlarmRecordURL("");
					}
					String strImageUrl = SystemUtils.getJSONItem("evt_picture", jsonObject);
					// Picks the image: evt_picture is used unless it is blank or equals
					// "NoSuchKey" in any case, and then thumb_url is used. If thumb_url is also
					// "NoSuchKey", the image becomes "".
					if (strImageUrl.toUpperCase().equals("NoSuchKey".toUpperCase()) || strImageUrl.trim().length() == 0) {
						strImageUrl = SystemUtils.getJSONItem("thumb_url", jsonObject);
					}
	                if (strImageUrl.toUpperCase().equals("NoSuchKey".toUpperCase())) {
	                	strImageUrl = "";
	                } 
	                event.setMediaext(strImageUrl);
	                event.setAlarmdata("");
	                event.setP2PType(Constants.P2PType_MN);
	                event.setDeviceName(SystemUtils.getJSONItem("devicename", jsonObject));
	                System.out.println("ParseMNEventMessageRecord    event.getChannel:"+event.getChannel()+";event.getDeviceName:"+event.getDeviceName()+";event.getMediaext:"+event.getMediaext());
	                // Events that end with no image are dropped, so the returned list can be
	                // shorter than the requested page size, or empty.
	                if (event.getMediaext().trim().length() > 0) {
	                	lstRet.add(event);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
					
		}
  			
  		return lstRet;
    }
    
    /**
     * 获取云平台推送消息列表
     * 
     * @param strUserID 用户ID标识
     * @param strDeviceID 设备ID标识
     * @param strChannelList 查询通道列表
     * @param strStartTime 查询开始时间
     * @param strEndTime 查询结束时间
     * @param nPageSize 查询页面数据量
     * @param nPageIndex 查询页面下标
     * @return 查询推送消息列表
     */
    public static List<Event> QueryMNEventMessageRecord(String strUserID, String strDeviceID, String strChannelList, String strStartTime, String strEndTime, int nPageSize, int nPageIndex) {
    	// Returns null, not an empty list, for a non-200 reply, a parse failure, or "success"
    	// other than "true". Callers must check for null before iterating.
    	List<Event> lstRet = null;
  		HashMap<String, String> params = new HashMap<String, String>();
  		params.put("userId", strUserID);
  		// Blank filters are left out so the server applies no constraint for them. Every string
  		// argument is trimmed, so a null argument throws NullPointerException.
  		if (strDeviceID.trim().length() > 0) {
  			params.put("sid", strDeviceID);
  		}
  		if (strChannelList.trim().length() > 0) {
  			params.put("channel", strChannelList);
 		}
  		if (strStartTime.trim().length() > 0) {
  			params.put("startTime", strStartTime);
  		}
  		if (strEndTime.trim().length() > 0) {
  			params.put("endTime", strEndTime);
  		}
  		params.put("pageSize", nPageSize+"");
  		params.put("pageNo", nPageIndex+"");
		try {
			Map<String, Object> map = HttpURLConnectionTools.post(MN_QueryMessageInfo, params);
			System.out.println("xmy "+params);
			// A missing or non-numeric code becomes -1 and is treated as failure.
			if (SystemUtils.ConvertObjectToInt(SystemUtils.getMapItem("code", map), -1) == 200) {
   				JSONObject json = new JSONObject(SystemUtils.getMapItem("data", map));
   				// The nested "success" field is compared as the string "true". The inner "data"
   				// string holds the event array handed to ParseMNEventMessageRecord.
   				if (SystemUtils.getJSONItem("success", json).equals("true")) {
   					String strData = SystemUtils.getJSONItem("data", json);
 					lstRet = ParseMNEventMessageRecord(strData);
   				}
			}
		} catch (JSONException e) {
  			e.printStackTrace();
  		}		
  		return lstRet;
    }
    
    /**
     * 登录
     * 
     * @param loginname 用户名
     * @param password 密码
     * @return 登录结果(json字符串)，[0]为平台应答，[1]为云平台登录结果
     */
    public static String[] login(String loginname, String password) {
        // result[0] holds the raw portal reply, or "" on failure. result[1] holds the loginMN
        // result.
        String jsonString = JSONHelper.generateLogin(loginname, password);
        String[] result = {"",""};
        HttpPost httpPost = new HttpPost(HTTP_HOST + "users/login");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result[0] = EntityUtils.toString(httpEntity);             
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result[0]);
			int state = jsonObject.getInt("state");
		} catch (JSONException e) {
		}
        // The cloud login runs whatever the portal returned, so result[1] can report success even
        // when result[0] is empty.
        result[1] = loginMN(loginname, password);
        return result;
    }

    /**
     * 登录云平台，失败时同步密码或注册后重试登录(连续失败少于3次时)
     * 
     * @param loginname 用户名
     * @param password 密码
     * @return 登录结果(json字符串)，可以为""
     */
	public static String loginMN(String loginname, String password) {
	    // An empty name or password returns "" at once, with no request and no change to the
	    // failure counter.
	    String strRet = "";
		if ("".equals(loginname) || "".equals(password)) {
			return strRet;
		} else {
		    JSONObject jsonResult;
		    // The counter goes up before the request so that each recursive retry below also
		    // counts. It is what stops the register-and-retry loop.
		    _loginFailCount++;
			// The password is sent as MD5(MD5(password)), and time is the local timestamp in
			// yyyyMMddHHmmss form. The query reads ?username=VSS_abc&password=...&time=..., with
			// &registrationId=... added when a push id is stored.
			String tempStr = "?username=" + MN_UserNamePreTag + loginname + "&password=" + MD5Util.MD5(MD5Util.MD5(password)) + "&time=" + TimeUtil.getCurrentTime("yyyyMMddHHmmss");
			if (_MNJPushID.trim().length() > 0) {
				tempStr += "&registrationId=" + _MNJPushID;
			}
			// Spaces become %20 so that values with spaces still form a valid query.
			tempStr = tempStr.replaceAll(" ", "%20");
			jsonResult = new JSONObject();  
			try {
				// mn_state -3 is the default. Any path that reaches the end without success
				// returns {"mn_state":-3} instead of "".
				jsonResult.put("mn_state", -3);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			try {
				Map<String, Object> map = HttpURLConnectionTools.get(MN_logon + tempStr);
				if (Integer.parseInt(map.get("code").toString()) == 200){
					  JSONObject json = new JSONObject(map.get("data").toString());
					  String msg = SystemUtils.getJSONItem("msg", json);	
					  String strDesc = SystemUtils.getJSONItem("desc", json);
					  if (MN_Ret_Success.equals(msg)){
						  String time_token = SystemUtils.getJSONItem("time_token", json);
						  String strMsg = json.getString("msg");
						  if (MN_Ret_Success.equals(strMsg)) {
							  // A successful logon stores the session id, user id and user name in
							  // Constants. mn_state becomes 0 only when the returned sid is not
							  // empty. SDK.SafeInit is then called with the new id and name, and
							  // the failure counter is reset.
							  if (json.has("session_id")) {
								  Constants.MN_session_Id = json.getString("session_id");
								  if (json.has("data")) {
									  JSONObject subJson = new JSONObject(json.getString("data"));
									  if (subJson.has("sid")) {
										  String strSID = subJson.getString("sid");
										  Constants.MN_userid = strSID;
										  Constants.MN_username = subJson.getString("username");
										  if (!"".equals(strSID)) { 
											  jsonResult.put("mn_sid", strSID);
											  jsonResult.put("mn_token", time_token);
											  jsonResult.put("mn_state", 0);
											  SDK.SafeInit(Constants.MN_userid, Constants.MN_username, "pwd");									 
											  _loginFailCount = 0;
										  }								
									  }
								  }
							  }						
						  }
					  } else if (MN_Ret_Failure.equals(msg)) {
						  // On "password no match", the password is reset to the given one through
						  // the reset endpoint and the logon is retried. If the retry returns "",
						  // new JSONObject("") throws, the catch runs, and the -3 default is
						  // returned.
						  if (strDesc.equals(MN_Ret_PasswordNoMatchError) && _loginFailCount < 3) {
								modifyMNUserPassword(loginname, password);
								strRet = loginMN(loginname, password);
								jsonResult = new JSONObject(strRet);
						  } else if (strDesc.equals(MN_Ret_UserNotExistsError) && _loginFailCount < 3) {
							  RegisterUser regInfo = new RegisterUser();
							  regInfo.setLoginname(loginname);
							  regInfo.setPassword(password);
							  String strRegResult = registerMNUser(regInfo);
							  if (strRegResult.length() > 0) {
									JSONObject json1 = new JSONObject(strRegResult);
									if (json1.has("msg")) {
									    String strMsg = json1.getString("msg");
									    if (MN_Ret_Success.equals(strMsg)) {
									    	strRet = loginMN(loginname, password);
									    	jsonResult = new JSONObject(strRet);
									    } else {
									    	return "";
									    }
									} else {
										return "";
									}
							  } else {
								  return "";
							  }
						  } else {
							  // Any other failure description takes the same register-and-retry
							  // path while the counter is below 3. From the third attempt on, the
							  // -3 default is returned.
							  if (_loginFailCount < 3) {
								  RegisterUser regInfo = new RegisterUser();
								  regInfo.setLoginname(loginname);
								  regInfo.setPassword(password);
								  String strRegResult = registerMNUser(regInfo);
								  if (strRegResult.length() > 0) {
										JSONObject json1 = new JSONObject(strRegResult);
										if (json1.has("msg")) {
										    String strMsg = json1.getString("msg");
										    if (MN_Ret_Success.equals(strMsg)) {
										    	strRet = loginMN(loginname, password);
										    	jsonResult = new JSONObject(strRet);
										    } else {
										    	return "";
										    }
										} else {
											return "";
										}
								  } else {
									  return "";
								  }
							  }
						  }
					  } else {
						  // A msg that is neither "success" nor "failure" also leads to
						  // registration and a retry, again limited by the counter.
						  if (_loginFailCount < 3) {
							  RegisterUser regInfo = new RegisterUser();
							  regInfo.setLoginname(loginname);
							  regInfo.setPassword(password);
							  String strRegResult = registerMNUser(regInfo);
							  if (strRegResult.length() > 0) {
									JSONObject json1 = new JSONObject(strRegResult);
									if (json1.has("msg")) {
									    String strMsg = json1.getString("msg");
									    if (MN_Ret_Success.equals(strMsg)) {
									    	strRet = loginMN(loginname, password);
									    	jsonResult = new JSONObject(strRet);
									    } else {
									    	return "";
									    }
									} else {
										return "";
									}
							  } else {
								  return "";
							  }
						  }
					  }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
 				e.printStackTrace();
			}
			// Every path that reaches here returns JSON: the success fields with mn_state 0, the
			// retry's object, or the -3 default.
			strRet = jsonResult.toString();
		}
		return strRet;
	}
    
    /**
     * 修改密码
     */
    public static String modifyUserPassword(String strToken, String strOldpassword, String strNewPassword) {
        // Returns the raw portal reply, or "" on failure. The cloud password change runs
        // afterwards whatever the portal outcome, and its result is not used.
        String result = "";
        String jsonString = JSONHelper.generateModifyUserPassword(strToken, strOldpassword, strNewPassword);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "users/uploadPassword");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        modifyMNUserPassword(Constants.MN_userid, strOldpassword, strNewPassword); //不论成功与否关系不大，后期连接不上为重置密码
        return result;
    }

    /**
     * 用户注册
     */
    public static String registerUser(RegisterUser registerUser) {
        // Returns the raw portal reply, or "" on failure. The same user object is then registered
        // on the cloud with the name prefix added, and that result is not used.
        String result = "";
        String jsonString = JSONHelper.generateRegister(registerUser);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "users/signup");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //注册时同时向云平台注册
        registerMNUser(registerUser);
        return result;
    }

    /**
     * 添加设备
     */
    public static int addDevice(String token, String devicesn, String devicename, String password,
            int type) {
        // Defaults to -1, unlike registerDevice and upLoadConfig, which default to 1. A caller
        // comparing states across these methods must check each one's failure value.
        int state = -1;
        String jsonString = JSONHelper.generateAddDevice(token, devicesn, devicename, password, type);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "device/addDevice");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }
    
    /**
     * 修改设备名称信息
     * 
     * @param deviceInfo 设备信息
     * @param updateHandler 修改结果通知，0：成功；-1：失败
     */
    public static void UpdateMNDevice(final DeviceInfo deviceInfo, final Handler updateHandler) {
    	//为保证操作流畅，百接调用接口不做等待
    	new Thread() {
    		// Runs on a new thread. It always ends by sending 0 for an exact "success" msg, or -1
    		// for a non-200 reply, a parse failure or any other msg.
    		public void run(){
    			HashMap<String, String> params = new HashMap<String, String>();
    			params.put("sid", deviceInfo.getUuid());
    			params.put("devicesname", deviceInfo.getDevname());
    			Map<String, Object> map = HttpURLConnectionTools.post(MN_UpdateDeviceName, params);
    			int nCode = SystemUtils.getMapItemToInt("code", map);
    			if (200 == nCode) {
    				String strData = SystemUtils.getMapItem("data", map);
		    		try {
		    			JSONObject json = new JSONObject(strData);
		                String strMsg = SystemUtils.getJSONItem("msg", json);
		                if (MN_Ret_Success.equals(strMsg)) {
		                	updateHandler.sendEmptyMessage(0);
		                } else {
		                	updateHandler.sendEmptyMessage(-1);
		                }
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            	updateHandler.sendEmptyMessage(-1);
		            }
                } else {
                	updateHandler.sendEmptyMessage(-1);
                }
  		    }
    	}.start();
        
    }

    /**
     * 修改设备信息
     */
    public static int updateDevice(String token, DeviceInfo deviceInfo, int type) {
        // Like addDevice, -1 means the request failed, the status was not 200, or the reply had no
        // integer "state".
        int state = -1;
        String jsonString = JSONHelper.generateUpdateDevice(token, deviceInfo, type);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "device/updateDevice");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 删除设备信息
     */
    public static int deleteDevice(String token, String devicesn) {
        // -1 covers transport failures, non-200 replies and replies without an integer "state".
        // Otherwise the server's value is returned.
        int state = -1;
        String jsonString = JSONHelper.generateDeleteDevice(token, devicesn);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "device/deleteDevice");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);
                JSONObject jsonObject = new JSONObject(result);
                state = jsonObject.getInt("state");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 获取设备状态
     */
    public static String getDeviceStatus(String token, String devicesn) {
        String result = "";
        // The request body is the same token-and-serial JSON that deleteDevice sends; only the
        // action path differs. The raw reply is returned, or "" on failure.
        String jsonString = JSONHelper.generateDeleteDevice(token, devicesn);
        HttpPost httpPost = new HttpPost(HTTP_HOST + "device/getDeviceState");
        try {
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取设备在线状态
     * 
     * @param strUUID
     * @return
     */
	public static boolean getMNDeviceIsOnLine(String strUUID)
    { 
        // Looks up the cache first. If the uuid is missing, it refreshes the device list and
        // checks again. If the device is still not online, it refreshes once more. A cached
        // offline device therefore costs one fetch and an unknown uuid costs two. The lock is
        // released before each refresh so no network call runs while it is held.
        boolean blnRet = false;        
        _InformationLock.lock();
        System.out.println("2016.04.07TEST  MNUserDeviceOnlineState.size:" + MNUserDeviceOnlineState.size());
        boolean blnHaveState = MNUserDeviceOnlineState.containsKey(strUUID);
        if (blnHaveState)
            blnRet = SystemUtils.ConvertObjectToString(MNUserDeviceOnlineState.get(strUUID), "0").equals("1");
        _InformationLock.unlock();
        if(!blnHaveState)
        {
            getMNUserDeviceList(Constants.MN_userid);
            _InformationLock.lock();
            System.out.println("2016.04.07TEST  MNUserDeviceOnlineState.size:" + MNUserDeviceOnlineState.size());
            if(MNUserDeviceOnlineState.containsKey(strUUID))             
                blnRet = SystemUtils.ConvertObjectToString(MNUserDeviceOnlineState.get(strUUID), "0").equals("1");
            _InformationLock.unlock();
        }
        if(!blnRet)
        {
            getMNUserDeviceList(Constants.MN_userid);
            _InformationLock.lock();
            System.out.println("2016.04.07TEST  MNUserDeviceOnlineState.size:" + MNUserDeviceOnlineState.size());
            if(MNUserDeviceOnlineState.containsKey(strUUID))             
                blnRet = SystemUtils.ConvertObjectToString(MNUserDeviceOnlineState.get(strUUID), "0").equals("1");
            _InformationLock.unlock();
        }
        return blnRet;
    }

	/**
	 * 获取设备和用户的关系
	 * 
	 * @param strUUID
	 * 
	 * @return true表示是自己的设备，false表示不是自己的设备
	 */
	public static boolean getMNDeviceIsOwn(String strUUID) {
		// Refreshes only when the ownership map is empty. Once filled, the answer comes from the
		// cache until another device-list fetch. An unknown uuid gives false.
		boolean blnRet = false;
		if (MNUserDeviceOwnState.size() == 0) {
			getMNUserDeviceList(Constants.MN_userid);
		}
		_InformationLock.lock();
		System.out.println("2016.04.07TEST  MNUserDeviceOwenState.size:" + MNUserDeviceOwnState.size());
		if (MNUserDeviceOwnState.containsKey(strUUID)) {
			blnRet = Boolean.parseBoolean(SystemUtils.ConvertObjectToString(MNUserDeviceOwnState.get(strUUID), "false"));
		}
		_InformationLock.unlock();
		return blnRet;
	}
    
    /**
     * 获取设备列表
     * 
     * @param token
     * @param pushToken
     * @return List<DeviceInfo>
     */
    public static List<DeviceInfo> getUserDeviceList(String token, String pushToken) {
    	// The token and push token are joined with "&" inside the path, not as query parameters.
    	// An empty list means either no devices or any failure.
    	List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        try {
            String url = HTTP_HOST + "device/getDeviceListByToken/" + token + "&" + pushToken;
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
            // 发起请求，并获得应答
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);// 取出应答字符串
                deviceList = JSONHelper.parseDevicelist(result);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Returns "" when no cover is cached for that channel, so getMNDeviceAllChannelCover must run
     * for the uuid first. uuid "A1" with channel 2 looks up the key "A1_2".
     */
    public static String getMNDeviceChannelCover(String strUUID, int nChannelIndex)
    {
        // Filled per "uuid_channel" by getMNDeviceAllChannelCover.
        String strRet = SystemUtils.ConvertObjectToString(_DeviceChannelCover.get(strUUID + "_" + nChannelIndex), "");
        return strRet;
    }
    
	/**
	 * 获取设备全部通道的封面信息
	 * 
	 * @param strUUID
	 */
	public static void getMNDeviceAllChannelCover(String strUUID) {
		try {
			// A blank uuid returns without a request and leaves the cache unchanged.
			if (strUUID.trim().length() == 0) {
				return;
			}
			String params = "?" + "sid=" + strUUID;
			Map<String, Object> map = HttpURLConnectionTools.get(MN_QueryChannelInfo + params);
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric code.
			// Only JSONException is caught here, so that exception reaches the caller.
			if (Integer.parseInt(SystemUtils.getMapItem("code", map)) == 200) {
				JSONObject objData = new JSONObject(SystemUtils.getMapItem("data", map));
				JSONArray jsonArray = JSONArray.parseArray(SystemUtils.getJSONItem("data", objData));
				if ((jsonArray != null) && (jsonArray.size() > 0)) {
					int nSize = jsonArray.size();
					for(int n = 0; n < nSize; n++) {
						String strValue = SystemUtils.ConvertObjectToString(jsonArray.get(n), "");
						// Blank array elements are skipped. The channel field is used as a string,
						// so its form decides whether getMNDeviceChannelCover's integer key
						// matches.
						if (strValue.trim().length() > 0) {
							JSONObject obj = new JSONObject(strValue);
							String strKey = strUUID + "_" + SystemUtils.getJSONItem("channel", obj);
							String strCover = SystemUtils.getJSONItem("chanLogo", obj);
							_DeviceChannelCover.put(strKey, strCover);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取云平台录像空间真实地址
	 * 
	 * @param strURL 统一云录像空间地址
	 * 
	 * @return 录像地址
	 */
	public static String getMNAlarmRecordRealURL(String strURL) {
		String strRet = "";
		// The storage URL is percent-encoded with Uri.encode so it survives as one query value.
		// timeMillis is always sent as 0.
		String params = "?ossUrl=" + Uri.encode(strURL) + "&timeMillis=" + 0;
		Map<String, Object> map = HttpURLConnectionTools.get(MN_GetAlarmRecordRealURL + params);
		try {
			// Returns the "url" field of the reply data. It returns "" for a non-200 code or a
			// parse failure.
			if (Integer.parseInt(SystemUtils.getMapItem("code", map)) == 200) {
				JSONObject json = new JSONObject(SystemUtils.getMapItem("data", map));
				strRet = SystemUtils.getJSONItem("url", json);
				System.out.println("2016.04.09TEST URL  " + strRet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/**
	 * 获取设备列表，并刷新设备在线及归属状态缓存
	 * 
	 * @param strUserID
	 * 
	 * @return List<DeviceInfo>
	 */
	public static List<DeviceInfo> getMNUserDeviceList(String strUserID) {
		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		try {
			// Without a user id or session id, it first logs in with the credentials stored in
			// Constants.userName and Constants.password, then uses the user id that the logon
			// stored.
			if (strUserID.trim().length() == 0 || Constants.MN_session_Id.trim().length() == 0) {
				loginMN(Constants.userName, Constants.password);
				strUserID = Constants.MN_userid;
			}
			// Both the user id and the session id go in the query. A request made after loginOutMN
			// would carry an empty cid, which is why the login check above comes first.
			String params = "?" + "sid=" + strUserID + "&cid=" + Constants.MN_session_Id;
			Map<String, Object> map = HttpURLConnectionTools.get(MN_QueryDevicesInfo + params);
			if (Integer.parseInt(SystemUtils.getMapItem("code", map)) == 200) {
				JSONObject json = new JSONObject(SystemUtils.getMapItem("data", map));
				String strMsg = SystemUtils.getJSONItem("msg", json);
				String strData = SystemUtils.getJSONItem("data", json);
				// A "nologin" data value, or a msg other than "success", returns an empty list and
				// leaves both caches as they were.
				if (!"nologin".equals(strData)) {
					deviceList = new ArrayList<DeviceInfo>();
					// On success both caches are cleared and refilled within one lock hold.
					// Devices missing from the new list disappear from the caches, and readers
					// never see half-built maps.
					if (MN_Ret_Success.equals(strMsg)) {
						deviceList = JSONHelper.parseMNDevicelist(strData);
						_InformationLock.lock();
						MNUserDeviceOnlineState.clear();
						MNUserDeviceOwnState.clear();
						for (int n = 0; n < deviceList.size(); n++) {
							DeviceInfo devInfo = deviceList.get(n);
							MNUserDeviceOnlineState.put(devInfo.getUuid(), devInfo.getOnline());
							MNUserDeviceOwnState.put(devInfo.getUuid(), devInfo.getIsOwn());
						}
						_InformationLock.unlock();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceList;
	}
    
	/**
	 * 获取设备版本提示升级
	 * 
	 * @param strSID
	 * 
	 * @return 返回设备Json格式的版本信息
	 */
	public static String GetMNDeviceVersion(String strSID) {
		// Returns the "result" object from the reply data, re-serialized as a JSON string. It
		// returns "" for a non-200 code or a JSONException.
		String strRet = "";
		try {
			String params = "?" + "sid=" + strSID;
			Map<String, Object> map = HttpURLConnectionTools.get(MN_GetDeviceVersion + params);
			if (SystemUtils.getMapItemToInt("code", map) == 200) {
				JSONObject json = new JSONObject(SystemUtils.getMapItem("data", map));
				JSONObject jsonResult = new JSONObject(SystemUtils.getJSONItem("result", json));
				strRet = jsonResult.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/**
	 * 修改设备信息
	 * 
	 * @param deviceId
	 * 
	 * @return 返回修改状态信息
	 */
	public static int UpdateMNDevice(String deviceId) {
		// Success is judged by the HTTP code alone. A 200 reply gives 0 and anything else gives
		// -1, whatever the body says.
		int nRet = -1;
		String params = "?sid=" + deviceId;
		Map<String, Object> map = HttpURLConnectionTools.get(MN_UpdateDevice + params);
		if (SystemUtils.getMapItemToInt("code", map) == 200){
			nRet = 0;
		}
		return nRet;
	}

	/**
	 * 将配置文件Json结构转换为云平台传输格式
	 * 
	 * @param jsonData
	 * 
	 * @return 返回云平台格式数据
	 */
	public static String ConvertJsonToSettingParams(com.alibaba.fastjson.JSONObject jsonData) {
		// SaveSettingToMNDevice puts this output after the "|" separator, so any change to the
		// format here changes what the server receives.
		String strRet = jsonData.toString();//暂时返回正常的Json格式
		return strRet;
	}

	/**
	 * 保存设备配置信息
	 * 
	 * @param strSID
	 * @param json
	 * 
	 * @return 返回保存状态信息
	 */
	public static int SaveSettingToMNDevice(String strSID, com.alibaba.fastjson.JSONObject json) {
		int nRet = -1;
		HashMap<String, String> params = new HashMap<String, String>();
		// The single configJson parameter is the serial, a "|" and the settings JSON, e.g.
		// A1|{"k":1}.
		params.put("configJson", strSID + "|" + ConvertJsonToSettingParams(json));
		Map<String, Object> map = HttpURLConnectionTools.post(MN_SaveDeviceSetting, params);
		if (SystemUtils.getMapItemToInt("code", map) == 200){
    		JSONObject jsonRet = null;
 			try {
 				jsonRet = new JSONObject(SystemUtils.getMapItem("data", map));
 			} catch (JSONException e1) {
 				e1.printStackTrace();
 			}
 			// Success is the "return" field equal to "true". The msg field is not consulted here,
 			// unlike most cloud calls.
 			String strRetrun = SystemUtils.getJSONItem("return", jsonRet);
            if(MN_Ret_True.equals(strRetrun)){
            	nRet = 0;
            }
        }
		return nRet;
	}
}
