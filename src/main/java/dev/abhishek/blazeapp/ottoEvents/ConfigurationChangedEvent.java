package dev.abhishek.blazeapp.ottoEvents;

import android.content.res.Configuration;

/**
 * Posted by MainActivity when the device configuration changes; carries the new configuration.
 */
public class ConfigurationChangedEvent
{
    Configuration configuration;

    public ConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
