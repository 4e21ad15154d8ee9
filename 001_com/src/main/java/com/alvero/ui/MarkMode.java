/*
 * Maps a profiling mode to a marking mode: CPU gives MARK_ADAPTIVE_TRACING, every other mode gives
 * OTHER.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

public enum MarkMode {
  MARK_ADAPTIVE_TRACING, OTHER;

  public static MarkMode fromType(@NotNull ProfilingMode type) {
    return type == ProfilingMode.CPU ? MARK_ADAPTIVE_TRACING : OTHER;
  }
}
