package com.alvero.api.controller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

/**
 * The agent's answer to getStatus: the session and which profiling modes are on. The CPU modes are
 * told apart (tracing, sampling, asynchronous CPU sampling, call counting); a key the agent leaves out
 * reads as off.
 */
public final class Status {
  @Expose
  @SerializedName("pid")
  private int myPid;

  @Expose
  @SerializedName("sessionName")
  @NotNull
  private String mySessionName = "";

  @Expose
  @SerializedName("allocationRecording")
  private boolean myAllocationRecording;

  @Expose
  @SerializedName("cpuProfiling")
  private boolean myCpuProfiling;

  @Expose
  @SerializedName("sampling")
  private boolean mySampling;

  @Expose
  @SerializedName("asyncSamplingCpu")
  private boolean myAsyncSamplingCpu;

  @Expose
  @SerializedName("tracing")
  private boolean myTracing;

  @Expose
  @SerializedName("callCounting")
  private boolean myCallCounting;

  @Expose
  @SerializedName("monitorProfiling")
  private boolean myMonitorProfiling;

  @Expose
  @SerializedName("stackTelemetry")
  private boolean myStackTelemetry;

  @Expose
  @SerializedName("exceptionProfiling")
  private boolean myExceptionProfiling;

  @Expose
  @SerializedName("deadlockDetected")
  private boolean myDeadlockDetected;

  public int getPid() {
    return myPid;
  }

  @NotNull
  public String getSessionName() {
    return mySessionName;
  }

  public boolean isAllocationRecording() {
    return myAllocationRecording;
  }

  public boolean isCpuProfiling() {
    return myCpuProfiling;
  }

  public boolean isSampling() {
    return mySampling;
  }

  public boolean isAsyncSamplingCpu() {
    return myAsyncSamplingCpu;
  }

  public boolean isTracing() {
    return myTracing;
  }

  public boolean isCallCounting() {
    return myCallCounting;
  }

  public boolean isMonitorProfiling() {
    return myMonitorProfiling;
  }

  public boolean isStackTelemetry() {
    return myStackTelemetry;
  }

  public boolean isExceptionProfiling() {
    return myExceptionProfiling;
  }

  public boolean isDeadlockDetected() {
    return myDeadlockDetected;
  }
}
