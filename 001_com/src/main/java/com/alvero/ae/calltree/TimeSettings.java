package com.alvero.ae.calltree;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.support.SystemProperties;

public class TimeSettings {
    /**
     * Set when the yk.event.time property equals "mks"
     */
    public static final boolean millisTimeMode = "mks".equals(SystemProperties.get("yk.event.time", ""));

    /** Whether times show on a 24-hour clock (the yk.formatTime24h/12h properties, else the locale). */
    public static boolean use24HourClock() {
        return TimeLabels.use24HourClock();
    }
}
