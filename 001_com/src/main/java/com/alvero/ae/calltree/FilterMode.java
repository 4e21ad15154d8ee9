/*
 * Names three filter modes; RangeEventsView passes one into its TableSource.
 */
package com.alvero.ae.calltree;

public enum FilterMode {
    ALL, DEFAULT, DEFAULT2
}
