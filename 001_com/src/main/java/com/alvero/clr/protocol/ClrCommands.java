/*
 * Groups the protocol's commands as nullable fields, each keyed in JSON by its own name and typed
 * by its argument: AttachRequest, ProfilingOptions, or EmptyRequest for commands that take
 * nothing.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class ClrCommands {
  /**
   * Attaching takes a process id plus an options string.
   */
  @Expose @SerializedName("attachToVm") @Nullable2 public AttachRequest attachToVm;
  @Expose @SerializedName("getVmInfos") @Nullable2 public EmptyRequest getVmInfos;

  @Expose @SerializedName("iisIsInstalled") @Nullable2 public EmptyRequest iisIsInstalled;
  @Expose @SerializedName("iisIsProfilingEnabled") @Nullable2 public EmptyRequest iisIsProfilingEnabled;
  @Expose @SerializedName("iisProfilingDisable") @Nullable2 public EmptyRequest iisProfilingDisable;
  /**
   * Enabling IIS profiling is the only IIS command with an argument; the install check, status
   * query and disable send an empty object.
   */
  @Expose @SerializedName("iisProfilingEnable") @Nullable2 public ProfilingOptions iisProfilingEnable;

  /**
   * Global enable likewise carries an options string, while its disable and status counterparts
   * carry none.
   */
  @Expose @SerializedName("enableGlobalProfiling") @Nullable2 public ProfilingOptions enableGlobalProfiling;
  @Expose @SerializedName("disableGlobalProfiling") @Nullable2 public EmptyRequest disableGlobalProfiling;
  @Expose @SerializedName("isGlobalProfilingEnabled") @Nullable2 public EmptyRequest isGlobalProfilingEnabled;

  @Expose @SerializedName("isAgentRegistered") @Nullable2 public EmptyRequest isAgentRegistered;

  @Expose @SerializedName("isEtwSessionRunning") @Nullable2 public EmptyRequest isEtwSessionRunning;
}
