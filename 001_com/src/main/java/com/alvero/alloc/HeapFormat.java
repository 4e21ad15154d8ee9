/*
 * Enumerates five heap snapshot formats as plain constants.
 */
package com.alvero.alloc;

public enum HeapFormat {
    NODE_JS, HPROF_VANILLA, HPROF_ALVERO, PHD, JFR
}
