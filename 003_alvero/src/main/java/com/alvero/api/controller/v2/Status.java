package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

/** Which profiling modes are on in the profiled application. */
public final class Status {
  @Expose
  @SerializedName("pid")
  private int myPid;

  @Expose
  @SerializedName("appName")
  private @NotNull String myAppName = "";

  @Expose
  @SerializedName("allocationProfiling")
  private boolean myAllocationProfiling;

  @Expose
  @SerializedName("cpuProfiling")
  private boolean myCpuProfiling;

  @Expose
  @SerializedName("exceptionProfiling")
  private boolean myExceptionProfiling;

  @Expose
  @SerializedName("monitorProfiling")
  private boolean myMonitorProfiling;

  @Expose
  @SerializedName("threadProfiling")
  private boolean myThreadProfiling;

  @Expose
  @SerializedName("telemetry")
  private boolean myTelemetry;

  public int getPid() {
    return myPid;
  }

  public @NotNull String getAppName() {
    return myAppName;
  }

  public boolean isAllocationProfiling() {
    return myAllocationProfiling;
  }

  public boolean isCpuProfiling() {
    return myCpuProfiling;
  }

  public boolean isExceptionProfiling() {
    return myExceptionProfiling;
  }

  public boolean isMonitorProfiling() {
    return myMonitorProfiling;
  }

  public boolean isThreadProfiling() {
    return myThreadProfiling;
  }

  public boolean isTelemetry() {
    return myTelemetry;
  }
}
