/*
 * Read-only snapshot of agent state that Gson decodes in Controller.getStatus: a process id, an
 * application name, one on/off flag per profiling or recording activity, and the current option
 * objects for allocation, CPU, thread profiling and JFR. Its fields are filled only from JSON,
 * since it has no setters. Reference fields get non-null defaults, so getters marked NotNull still
 * return a value when a key is absent from the result.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public final class Status {

  @Expose
  @SerializedName("pid")
  private int myPid;

  @Expose
  @SerializedName("appName")
  private String myAppName = "";

  @Expose
  @SerializedName("allocationProfiling")
  private boolean myAllocationProfiling;

  @Expose
  @SerializedName("allocationProfilingOptions")
  @NotNull
  private AllocationProfilingOptions myAllocationProfilingOptions = new AllocationProfilingOptions();

  @Expose
  @SerializedName("cpuProfilingOptions")
  @NotNull
  private CpuProfilingOptions myCpuProfilingOptions = new CpuProfilingOptions();

  @Expose
  @SerializedName("threadProfilingOptions")
  @NotNull
  private ThreadProfilingOptions myThreadProfilingOptions = new ThreadProfilingOptions();

  @Expose
  @SerializedName("cpuProfiling")
  private boolean myCpuProfiling;

  @Expose
  @SerializedName("exceptionProfiling")
  private boolean myExceptionProfiling;

  @Expose
  @SerializedName("jfr")
  private boolean myJfr;

  @Expose
  @SerializedName("jfrOptions")
  @NotNull
  private JfrOptions myJfrOptions = new JfrOptions();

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

  @NotNull
  public String getAppName() {
    return myAppName;
  }

  public boolean isAllocationProfiling() {
    return myAllocationProfiling;
  }

  /**
   * The nested option objects are returned directly, not copied, so calling their setters changes
   * this Status instance.
   */
  @NotNull
  public AllocationProfilingOptions getAllocationProfilingOptions() {
    return myAllocationProfilingOptions;
  }

  @NotNull
  public CpuProfilingOptions getCpuProfilingOptions() {
    return myCpuProfilingOptions;
  }

  @NotNull
  public ThreadProfilingOptions getThreadProfilingOptions() {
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
