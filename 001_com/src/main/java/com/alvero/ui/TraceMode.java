/*
 * Chooses MARK_ADAPTIVE_TRACING for CPU measurements and OTHER for any other measure kind.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

public enum TraceMode {
    MARK_ADAPTIVE_TRACING,
    OTHER;

    public static TraceMode fromProfilingKind(@NotNull MeasureKind kind) {
        return (kind == MeasureKind.CPU) ? MARK_ADAPTIVE_TRACING : OTHER;
    }
}
