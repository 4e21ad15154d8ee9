package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public final class Status {
  @Expose @SerializedName("pid")
  private int myPid;
  @SuppressWarnings({"FieldCanBeLocal", "MismatchedQueryAndUpdateOfStringBuilder"}) @Expose @SerializedName("appName")
  @NotNull
  private String myAppName = "";
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("allocationProfiling")
  private boolean myAllocationProfiling;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("allocationProfilingOptions")
  @NotNull
  private AllocationProfilingOptions myAllocationProfilingOptions = new AllocationProfilingOptions();
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("cpuProfilingOptions")
  @NotNull
  private CpuProfilingOptions myCpuProfilingOptions = new CpuProfilingOptions();
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("threadProfilingOptions")
  @NotNull
  private ThreadProfilingOptions myThreadProfilingOptions = new ThreadProfilingOptions();
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("cpuProfiling")
  private boolean myCpuProfiling;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("exceptionProfiling")
  private boolean myExceptionProfiling;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("jfr")
  private boolean myJfr;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("jfrOptions")
  @NotNull
  private JfrOptions myJfrOptions = new JfrOptions();
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("monitorProfiling")
  private boolean myMonitorProfiling;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("threadProfiling")
  private boolean myThreadProfiling;
  @SuppressWarnings("FieldCanBeLocal") @Expose @SerializedName("telemetry")
  private boolean myTelemetry;

  /**
   * Zero when the "pid" key was missing, since Gson leaves the primitive at its default.
   */
  public int getPid() {
    return myPid;
  }

  @NotNull
  public String getAppName() {
    //noinspection ConstantConditions
    return myAppName;
  }

  public boolean isAllocationProfiling() {
    return myAllocationProfiling;
  }

  @NotNull
  public AllocationProfilingOptions getAllocationProfilingOptions() {
    //noinspection ConstantConditions
    return myAllocationProfilingOptions;
  }

  @NotNull
  public CpuProfilingOptions getCpuProfilingOptions() {
    //noinspection ConstantConditions
    return myCpuProfilingOptions;
  }

  @NotNull
  public ThreadProfilingOptions getThreadProfilingOptions() {
    //noinspection ConstantConditions
    return myThreadProfilingOptions;
  }

  public boolean isCpuProfiling() {
    return myCpuProfiling;
  }

  public boolean isExceptionProfiling() {
    return myExceptionProfiling;
  }

  public boolean isJfr() {
    return myJfr;
  }

  @NotNull
  public JfrOptions getJfrOptions() {
    //noinspection ConstantConditions
    return myJfrOptions;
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
