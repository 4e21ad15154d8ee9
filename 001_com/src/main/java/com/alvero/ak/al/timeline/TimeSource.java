/*
 * Two time-base choices, UPTIME and CLOCK_TIME, with no behavior of their own.
 */
package com.alvero.ak.al.timeline;

public enum TimeSource {
    UPTIME,
    CLOCK_TIME
}
