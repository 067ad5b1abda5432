package com.valbevan.vssmobile.entity;

/**
 * Cloud storage of a device's event recordings, one byte per channel (1 on) for each event kind:
 * local alarm, motion, occlusion and video lost.
 */
public class DeviceCloudStorageConfig 
{
	byte[] localCloudStorage;
	byte[] metionCloudStorage;
	byte[] occlusionCloudStorage;
	byte[] lostCloudStorage;

	public DeviceCloudStorageConfig(byte[] localCloudStorage, byte[] metionCloudStorage, byte[] occlusionCloudStorage,
			byte[] lostCloudStorage) 
	{
		this.localCloudStorage = localCloudStorage;
		this.metionCloudStorage = metionCloudStorage;
		this.occlusionCloudStorage = occlusionCloudStorage;
		this.lostCloudStorage = lostCloudStorage;
	}

	/**
	 * The four arrays in the order of the constructor.
	 */
	public byte[][] getCloudStorages() 
	{
		return new byte[][] { localCloudStorage, metionCloudStorage, occlusionCloudStorage, lostCloudStorage };
	}
}
