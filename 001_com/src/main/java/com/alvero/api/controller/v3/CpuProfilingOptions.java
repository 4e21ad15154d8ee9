/*
 * Chainable CPU profiling request body that Controller.startCpuProfiling sends and that Status
 * reports back. It groups a mode with optional nested SamplingOptions and TracingOptions objects
 * under the keys "mode", "samplingOptions" and "tracingOptions". Each setter stores its argument
 * and returns this instance, so one expression can set all three.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class CpuProfilingOptions {
  @Expose
  @SerializedName("mode")
  @Nullable
  private CpuProfilingMode myMode;

  /**
   * Nested objects are held by reference, so later changes to a SamplingOptions or TracingOptions
   * passed in also show up here.
   */
  @Expose
  @SerializedName("samplingOptions")
  @Nullable
  private SamplingOptions mySamplingOptions;

  @Expose
  @SerializedName("tracingOptions")
  @Nullable
  private TracingOptions myTracingOptions;

  /**
   * @return nullable
   */
  @Nullable
  public CpuProfilingMode getMode() {
    return myMode;
  }

  /**
   * @param mode default null
   */
  @NotNull
  public CpuProfilingOptions setMode(@Nullable CpuProfilingMode mode) {
    myMode = mode;
    return this;
  }

  @Nullable
  public SamplingOptions getSamplingOptions() {
    return mySamplingOptions;
  }

  /**
   * @param samplingOptions default null
   */
  @SuppressWarnings("UnusedReturnValue")
  @NotNull
  public CpuProfilingOptions setSamplingOptions(@Nullable SamplingOptions samplingOptions) {
    mySamplingOptions = samplingOptions;
    return this;
  }

  @Nullable
  public TracingOptions getTracingOptions() {
    return myTracingOptions;
  }

  /**
   * @param tracingOptions default null
   */
  @SuppressWarnings("UnusedReturnValue")
  @NotNull
  public CpuProfilingOptions setTracingOptions(@Nullable TracingOptions tracingOptions) {
    myTracingOptions = tracingOptions;
    return this;
  }
}
