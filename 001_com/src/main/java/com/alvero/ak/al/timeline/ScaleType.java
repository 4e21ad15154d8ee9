/*
 * Kind of preset: STATIC presets carry a fixed factor, DYNAMIC ones carry none.
 */
package com.alvero.ak.al.timeline;

public enum ScaleType {
    STATIC,
    DYNAMIC
}
