/*
 * Request payload naming a process id and an options string, written as JSON keys pid and options;
 * both are fixed by the constructor.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class AttachRequest {
  @Expose @SerializedName("pid") private final int pid;
  @Expose @SerializedName("options") @NotNull private final String options;

  public AttachRequest(int pid, @NotNull String options) {
    this.pid = pid;
    this.options = options;
  }
}
