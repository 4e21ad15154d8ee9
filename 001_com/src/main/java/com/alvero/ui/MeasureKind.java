/*
 * Four constants naming kinds of measurement, such as CPU or garbage.
 */
package com.alvero.ui;

public enum MeasureKind {
    CPU,
    OTHER,
    ALLOCATED_OBJECTS,
    GARBAGE,
    ;
}
