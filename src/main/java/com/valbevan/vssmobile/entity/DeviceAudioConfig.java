package com.valbevan.vssmobile.entity;

/**
 * Audio enables of a device, one byte per channel (1 on): main stream and assistant (sub) stream.
 */
public class DeviceAudioConfig 
{
	byte[] mainAudioEnable;
	byte[] assiAudioEnable;

	public DeviceAudioConfig(byte[] mainAudioEnable, byte[] assiAudioEnable) 
	{
		this.mainAudioEnable = mainAudioEnable;
		this.assiAudioEnable = assiAudioEnable;
	}

	public byte[] getMainAudioEnable() 
	{
		return mainAudioEnable;
	}

	public byte[] getAssiAudioEnable() 
	{
		return assiAudioEnable;
	}
}
