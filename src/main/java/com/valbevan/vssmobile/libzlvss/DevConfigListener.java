/*
 * Callback interface through which Zlvss delivers what a device reports after the ability and
 * config searches: version and build date as raw bytes, audio input caps and yes/no abilities,
 * then the current settings as config objects. Zlvss holds one implementer at a time, set by
 * setDevConfigListener, and every method carries the devID the answer belongs to.
 */
package com.valbevan.vssmobile.libzlvss;

import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DevicePushConfig;

/**
 * Device abilities and settings that Zlvss reports for a device.
 */
public interface DevConfigListener
{
    /**
     * Text fields arrive as raw bytes; MyDeviceSettingActivity decodes and trims them.
     */
    void devConfig_didReceivedDeviceVersion(int devID, byte[] versionData);
    void devConfig_didReceivedBuildDate(int devID, byte[] buildDateData);
    void devConfig_didReceivedAudioInCaps(int devID, int caps);
    void devConfig_didReceivedExternAlarmAbility(int devID, boolean ability);
    void devConfig_didReceivedMobilePushAbility(int devID, boolean ability);
    void devConfig_didReceivedZeroAbility(int devID, boolean ability);
    void devConfig_didReceivedSubAbility(int devID, boolean ability);
    /**
     * The base config is typed as DeviceAudioConfig; its main and assist enable arrays are what
     * the settings screen edits.
     */
    void devConfig_didReceivedDeviceBaseConfig(int devID, DeviceAudioConfig deviceBaseConfig);
    void devConfig_didReceivedMobilePushEnable(int devID, boolean mobilePushEnable);
    void devConfig_didReceivedCloudStorageConfig(int devID, DeviceCloudStorageConfig deviceCloudStorageConfig);
    void devConfig_didReceivedMotionEventPushEnable(int devID, DevicePushConfig devicePushConfig);
    void devConfig_didReceivedLostEventPushEnable(int devID, DevicePushConfig devicePushConfig);
    void devConfig_didReceivedOcclusionEventPushEnable(int devID, DevicePushConfig devicePushConfig);
    void devConfig_didReceivedLocalEventPushEnable(int devID, DevicePushConfig devicePushConfig);
}
