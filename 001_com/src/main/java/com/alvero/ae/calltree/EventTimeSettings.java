/*
 * Holds one flag, read once at class load, choosing microsecond event timestamps.
 */
package com.alvero.ae.calltree;

import com.alvero.util.ConfigKey;

public class EventTimeSettings {

  public static final boolean MICROS_TIMESTAMPS = "mks".equals(ConfigKey.getString("yk.event.time", ""));
}
