package dev.abhishek.blazeapp.ottoEvents;

import android.content.res.Configuration;

/**
 * Posted by MainActivity when the device configuration changes. Nothing reads the new
 * configuration, so it is not kept.
 */
public class ConfigurationChangedEvent
{
    public ConfigurationChangedEvent(Configuration configuration) {
    }
}
