package com.valbevan.vssmobile.entity;

/**
 * Push of one event kind of a device, one byte per channel (1 on).
 */
public class DevicePushConfig 
{
	byte[] pushEnable;

	public DevicePushConfig(byte[] pushEnable) 
	{
		this.pushEnable = pushEnable;
	}

	public byte[] getPushEnable() 
	{
		return pushEnable;
	}
}
