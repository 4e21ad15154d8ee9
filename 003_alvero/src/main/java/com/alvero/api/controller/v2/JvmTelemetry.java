package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Telemetry of the profiled JVM at the time of the request. */
public class JvmTelemetry {
  @Expose
  @SerializedName("totalHeapSize")
  private long myTotalHeapSize;

  /** The heap size in bytes; 0 if the agent did not report it. */
  public long getTotalHeapSize() {
    return myTotalHeapSize;
  }
}
