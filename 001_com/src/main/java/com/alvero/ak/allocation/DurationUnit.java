/*
 * Names the time units that the duration and clock formatters take.
 */
package com.alvero.ak.allocation;

public enum DurationUnit {
    MILLIS,
    SECONDS,
    MINUTES,
    HOURS;
}
