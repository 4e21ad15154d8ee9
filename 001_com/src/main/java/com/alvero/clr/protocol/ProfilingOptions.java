/*
 * Wraps one non-null options string, written to JSON under options, as the argument of the
 * profiling enable commands.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class ProfilingOptions {
  @Expose @SerializedName("options") @NotNull private final String options;

  public ProfilingOptions(@NotNull String options) {
    this.options = options;
  }
}
