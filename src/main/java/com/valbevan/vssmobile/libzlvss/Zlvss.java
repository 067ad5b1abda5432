/*
 * Singleton Java face of the native zlvss library. getInstance creates the one instance on first
 * use; the two listener fields receive the library's asynchronous results, while the set, connect
 * and search calls return a status directly. Callers shown here first resolve or log in to a devID
 * and then open per-channel video links or run searches and settings calls with that devID, all
 * from worker threads.
 */
package com.valbevan.vssmobile.libzlvss;

import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DevicePushConfig;
import com.valbevan.vssmobile.entity.DirInfo;

/**
 * JNI bindings into the zlvss library, the device manager for non-MN devices: device login, sub
 * and video links, record search, playback, download and record. A failed load is ignored here,
 * so the first native call then throws UnsatisfiedLinkError. The library answers through the two
 * listener fields below, one of each; setting another replaces the last.
 */
public class Zlvss
{
    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static Zlvss m_instance = null;
    /**
     * One slot per listener type; each setter overwrites its slot, and nothing here resets it to
     * null.
     */
    private DevManagerListener m_devManagerListener = null;
    private DevConfigListener m_devConfigListener = null;

    /**
     * Runs once when the class is first used; the empty catch lets the class load even without the
     * library.
     */
    static 
    {
        try 
        {
            System.loadLibrary("zlvss");
        } 
        catch (UnsatisfiedLinkError e) 
        {
            
        }
    };

    /**
     * synchronized makes the null check and creation one step, so concurrent first calls still
     * share one instance.
     */
    public static synchronized Zlvss getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new Zlvss();
        }
        return m_instance;
    }

    public void setDevManagerListener(DevManagerListener listener)
    {
        m_devManagerListener = listener;
    }

    public void setDevConfigListener(DevConfigListener listener)
    {
        m_devConfigListener = listener;
    }

    public native String getP2PServerIPAddr();
    public native int return_p2pserver_status();
    public native int p2pserver_reconnect();

    /**
     * Callers treat a devID at or below zero, and a video connect result at or below zero, as
     * failure.
     */
    public native int devmanager_addDevice_deviceInfo(DeviceInfo deviceInfo, int nFlag);
    public native int devmanager_get_devID_fromDeviceInfo(DeviceInfo deviceInfo);
    public native int devmanager_createDevice_deviceInfo(DeviceInfo deviceInfo);
    public native int devmanager_loginToDevice_devID(int devID, int nFlag);
    public native int devmanager_isConnectMainToDevice(int devID);
    public native boolean devmanager_test_mainIsConnected(int devID);
    public native void devmanager_logoutFromDevice_devID(int devID);
    public native int devmanager_isConnectSubToDevice(int devID);
    public native int devmanager_connectSubToDevice_devID(int devID);
    public native void devmanager_disconnectSubFromDevice_devID(int devID);
    /**
     * The video link calls are per channel; RealPlayerActivity passes the 1-based channel number.
     */
    public native int devmanager_isConnectVideoToDevice(int devID, int nChannel);
    public native int devmanager_connectVideoToDevice_devID(int devID, int nChannel);
    public native void devmanager_disconnectVideoFromDevice_devID(int devID, int nChannel);

    /**
     * Results of the ability search come back through the ability callbacks of DevConfigListener.
     */
    public native void deviceSetting_searchDeviceAbilityFromDevice_devID(int devID);
    // The settings arrive through the DevConfigListener config callbacks; a set returns >0 on success.
    public native void deviceSetting_searchDeviceConfigFromDevice_devID(int devID);
    /**
     * MyDeviceSettingActivity sends back the object it received from the matching callback, after
     * editing its enable arrays.
     */
    public native int deviceSetting_setDeviceBaseConfig_devID(int devID, DeviceAudioConfig deviceBaseConfig);
    public native int deviceSetting_setMobilePushEnable_devID(int devID, boolean mobilePushEnable);
    public native int deviceSetting_setCloudStorageConfig_devID(int devID, DeviceCloudStorageConfig deviceCloudStorageConfig);
    public native int deviceSetting_setMotionEventPushEnable_devID(int devID, DevicePushConfig devicePushConfig);
    public native int deviceSetting_setLostEventPushEnable_devID(int devID, DevicePushConfig devicePushConfig);
    public native int deviceSetting_setOcclusionEventPushEnable_devID(int devID, DevicePushConfig devicePushConfig);
    public native int deviceSetting_setLocalEventPushEnable_devID(int devID, DevicePushConfig devicePushConfig);

    /**
     * The start and end of the range are each split into year, month, day, hour, minute and
     * second.
     */
    public native int playback_searchVideoFile_devID(int devID, int nChannel,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond);
    public native int playback_requestVideoFile_devID(int devID, int nChannel, DirInfo dirInfo, int isSub);
    public native void playback_playVideoFile_devID(int devID, int nChannel, DirInfo dirInfo, double percent);
    public native void playback_stopVideoFile_devID(int devID, int nChannel);
    public native void playback_pauseVideoFile_devID(int devID);
    public native void playback_continueVideoFile_devID(int devID);
    public native void playback_slowPlayVideoFile_devID(int devID);
    public native void playback_quickPlayVideoFile_devID(int devID);
    public native void playback_startRecord_devID(int devID, String strPath);
    public native void playback_stopRecord_devID(int devID);
    /**
     * The range is given in the same split form as playback_searchVideoFile_devID.
     */
    public native int playback_searchDownloadVideoFile_devID(int devID, int nChannel,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond);
    public native void playback_requestDownloadVideoFile_devID(int devID, int nChannel, DirInfo dirInfo);
}
