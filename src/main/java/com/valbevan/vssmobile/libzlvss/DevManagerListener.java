/*
 * Callback interface through which Zlvss hands over live video and audio frames, alarms, playback
 * and download data, record search results and talk audio, each tagged with its devID. Zlvss keeps
 * one implementer, replaced by each setDevManagerListener call, so only the screen registered last
 * receives these.
 */
package com.valbevan.vssmobile.libzlvss;

import com.valbevan.vssmobile.entity.DirInfo;

import java.util.ArrayList;

/**
 * Media and search results that Zlvss reports for a device.
 */
public interface DevManagerListener
{
    /**
     * RealPlayerActivity matches nChannel against its cart's 1-based channel number to find the
     * tile.
     */
    void devManager_didReceivedVideoData(int devID, int nChannel, byte[] data, int len, int width, int height, int bReserve, int nFrameRate, int totalRate, long framNO, int codectype);
    void devManager_didReceivedAudioData(int devID, int nChannel, byte[] data, int len, int sample);
    void devManager_didReceivedAlarmInfo(int devID, int alarmType, byte[] data, int len);
    void devManager_didReceivedVideoFileData(int devID, byte[] data, int len, int width, int height, double percent, int codecType);
    void devManager_didReceivedAudioFileData(int devID, byte[] data, int len, int sample);
    void devManager_didReceivedVideoFileResult(int devID, ArrayList<DirInfo> array);
    void devManager_didReceivedRecordData(int devID, int nChannel, byte[] data, int len, int width, int height, int rate);
    void devManager_didReceivedVoiceTalkData(int devID, byte[] data, int len, int sample);
    void devManager_didReceivedVideoDownData(int devID, byte[] data, int len, int width, int height, int rate, double downPercent);
}
