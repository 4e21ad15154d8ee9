/*
 * Chainable sampling settings nested in CpuProfilingOptions under "samplingOptions": a time
 * setting, an async flag, and an interval and a CPU threshold under the keys "intervalNs" and
 * "cpuThresholdNs". Each field is boxed and starts null, so leaving a setter uncalled differs from
 * setting false or 0. Each setter returns this for chaining.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class SamplingOptions {

  @Expose
  @SerializedName("time")
  @Nullable
  private Time myTime;

  @Expose
  @SerializedName("async")
  @Nullable
  private Boolean myAsync;

  @Expose
  @SerializedName("intervalNs")
  @Nullable
  private Long myIntervalNs;

  @Expose
  @SerializedName("cpuThresholdNs")
  @Nullable
  private Long myCpuThresholdNs;

  @Nullable
  public Time getTime() {
    return myTime;
  }

  /**
   * @param time default null
   * @return this
   */
  @NotNull
  public SamplingOptions setTime(@Nullable Time time) {
    myTime = time;
    return this;
  }

  /**
   * Returns a Boolean that may be null; unboxing it into a boolean without a check throws
   * NullPointerException when async was never set.
   */
  @Nullable
  public Boolean isAsync() {
    return myAsync;
  }

  /**
   * @param async default null
   * @return this
   */
  @NotNull
  public SamplingOptions setAsync(@Nullable Boolean async) {
    myAsync = async;
    return this;
  }

  @Nullable
  public Long getIntervalNs() {
    return myIntervalNs;
  }

  /**
   * @param intervalNs default null
   * @return this
   */
  @NotNull
  public SamplingOptions setIntervalNs(@Nullable Long intervalNs) {
    myIntervalNs = intervalNs;
    return this;
  }

  @Nullable
  public Long getCpuThresholdNs() {
    return myCpuThresholdNs;
  }

  /**
   * @param cpuThresholdNs default null
   * @return this
   */
  @NotNull
  public SamplingOptions setCpuThresholdNs(@Nullable Long cpuThresholdNs) {
    myCpuThresholdNs = cpuThresholdNs;
    return this;
  }
}
