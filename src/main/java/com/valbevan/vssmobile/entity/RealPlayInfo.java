package com.valbevan.vssmobile.entity;

/**
 * One remembered live-view channel: cloud rows name the device by uuid, local rows by djLsh.
 */
public class RealPlayInfo 
{
	String uuid 		= "";
	int djLsh 			= 0;
	int channelNum 		= 0;

	public String getUuid() 
	{
		return uuid;
	}

	public void setUuid(String uuid) 
	{
		this.uuid = uuid;
	}

	public int getDjLsh() 
	{
		return djLsh;
	}

	public void setDjLsh(int djLsh) 
	{
		this.djLsh = djLsh;
	}

	public int getChannelNum() 
	{
		return channelNum;
	}

	public void setChannelNum(int channelNum) 
	{
		this.channelNum = channelNum;
	}
}
