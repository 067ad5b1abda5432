package com.valbevan.vssmobile.entity;

/**
 * A device configuration reported to DevConfigListener. Its receivers ignore it, so it carries
 * nothing yet.
 */
public class DeviceCloudStorageConfig 
{
}
