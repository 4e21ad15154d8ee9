package com.alvero.ae.calltree;

import com.alvero.support.SystemProperties;

public class TimeSettings {
    /**
     * Set when the yk.event.time property equals "mks"
     */
    public static final boolean millisTimeMode = "mks".equals(SystemProperties.get("yk.event.time", ""));
}
