/*
 * Flags event times as microseconds only when yk.event.time equals "mks".
 */
package com.alvero.columns;

import com.alvero.support.SystemProperties;

public class EventSettings {
    public static final boolean USE_MICROS = "mks".equals(SystemProperties.get("yk.event.time", ""));
}
