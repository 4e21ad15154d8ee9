/*
 * Time units, milliseconds up to hours, that time formatting takes as a parameter.
 */
package com.alvero.ae.statistics;

public enum TimeUnitChoice {

    MILLIS,
    SECONDS,
    MINUTES,
    HOURS;
}
