/*
 * Holds one row of app settings as plain ints, with getter and setter pairs that copy values
 * straight through; nothing here keeps a flag at 0 or 1. DevicesListLayout reads
 * getmRealPlayInfo() together with the count of saved local rows to decide whether the live player
 * reopens with the last selection.
 */
package com.valbevan.vssmobile.entity;

/**
 * The app settings row. Every value is an int flag or index, written into SQL unquoted.
 * getmRealPlayInfo() 1 = remember the live-view selection; getSaveAlbum() 1 = copy snapshots to
 * the gallery.
 */
public class SettingInfo 
{
	int monitorAudio;
	int alarmAudio;
	int alarmContent;
	int remote;
	int stream;
	int alarmPush;
	int saveAlbum;
	/**
	 * When this is 1 but table "local" has no rows, DevicesListLayout still opens the player, only
	 * with no channels.
	 */
	int mRealPlayInfo;

	public int getMonitorAudio() 
	{
		return monitorAudio;
	}

	public void setMonitorAudio(int monitorAudio) 
	{
		this.monitorAudio = monitorAudio;
	}

	public int getAlarmAudio() 
	{
		return alarmAudio;
	}

	public void setAlarmAudio(int alarmAudio) 
	{
		this.alarmAudio = alarmAudio;
	}

	public int getAlarmContent() 
	{
		return alarmContent;
	}

	public void setAlarmContent(int alarmContent) 
	{
		this.alarmContent = alarmContent;
	}

	public int getRemote() 
	{
		return remote;
	}

	public void setRemote(int remote) 
	{
		this.remote = remote;
	}

	public int getStream() 
	{
		return stream;
	}

	public void setStream(int stream) 
	{
		this.stream = stream;
	}

	public int getAlarmPush() 
	{
		return alarmPush;
	}

	public void setAlarmPush(int alarmPush) 
	{
		this.alarmPush = alarmPush;
	}

	public int getSaveAlbum() 
	{
		return saveAlbum;
	}

	public void setSaveAlbum(int saveAlbum) 
	{
		this.saveAlbum = saveAlbum;
	}

	public int getmRealPlayInfo() 
	{
		return mRealPlayInfo;
	}

	public void setmRealPlayInfo(int mRealPlayInfo) 
	{
		this.mRealPlayInfo = mRealPlayInfo;
	}
}
