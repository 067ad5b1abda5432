package com.valbevan.vssmobile.entity;

/**
 * Push on (1) or off (0) per alarm type, uploaded to the VSS platform.
 */
public class PushConfig 
{
	int motion;
	int videoloss;
	int alarm;
	int disk;

	public int getMotion() 
	{
		return motion;
	}

	public void setMotion(int motion) 
	{
		this.motion = motion;
	}

	public int getVideoloss() 
	{
		return videoloss;
	}

	public void setVideoloss(int videoloss) 
	{
		this.videoloss = videoloss;
	}

	public int getAlarm() 
	{
		return alarm;
	}

	public void setAlarm(int alarm) 
	{
		this.alarm = alarm;
	}

	public int getDisk() 
	{
		return disk;
	}

	public void setDisk(int disk) 
	{
		this.disk = disk;
	}
}
