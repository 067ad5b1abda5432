package com.valbevan.vssmobile.entity;

import java.io.Serializable;

/**
 * One selected channel of a device. Two carts are equal when they name the same device uuid and
 * the same channel.
 */
public class DevCart implements Serializable
{
	private static final long serialVersionUID = 1L;

	DeviceInfo deviceInfo 	= null;
	int channelNum 			= 0;		///< 1-based

	public DeviceInfo getDeviceInfo() 
	{
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) 
	{
		this.deviceInfo = deviceInfo;
	}

	public int getChannelNum() 
	{
		return channelNum;
	}

	public void setChannelNum(int channelNum) 
	{
		this.channelNum = channelNum;
	}

	@Override
	public boolean equals(Object o) 
	{
		if (!(o instanceof DevCart) || deviceInfo == null)
		{
			return super.equals(o);
		}
		DevCart cart = (DevCart)o;
		return cart.deviceInfo != null && deviceInfo.getUuid().equals(cart.deviceInfo.getUuid())
				&& channelNum == cart.channelNum;
	}

	@Override
	public int hashCode() 
	{
		return deviceInfo == null ? 0 : deviceInfo.getUuid().hashCode() * 31 + channelNum;
	}
}
