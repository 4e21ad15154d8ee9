/*
 * Holds tracing settings exchanged as JSON through Gson, each under a fixed key set by
 * @SerializedName. Every field is a nullable wrapper, so null stands for a setting the caller left
 * unset rather than false or zero. Setters return the same instance so calls can be chained before
 * serialization, and getters return the stored value as is, with no defaults filled in.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class TracingOptions {
  @SuppressWarnings("unused") @Expose @SerializedName("time")
  @Nullable
  private Time myTime;
  @SuppressWarnings("unused") @Expose @SerializedName("withLineNumbers")
  @Nullable
  private Boolean myWithLineNumbers;
  @SuppressWarnings("unused") @Expose @SerializedName("adaptive")
  @Nullable
  private Boolean myAdaptive;
  /**
   * The two adaptive thresholds are stored exactly as given: there is no range check, and null
   * stays distinct from zero.
   */
  @SuppressWarnings("unused") @Expose @SerializedName("adaptiveMethodTimeThresholdNs")
  @Nullable
  private Long myAdaptiveMethodTimeThresholdNs;
  @SuppressWarnings("unused") @Expose @SerializedName("adaptiveMethodCountThreshold")
  @Nullable
  private Long myAdaptiveMethodCountThreshold;

  @Nullable
  public Time getTime() {
    return myTime;
  }

  @NotNull
  public TracingOptions setTime(@Nullable Time time) {
    myTime = time;
    return this;
  }

  /**
   * A null result means line numbers were never set, not false, so callers must check before
   * unboxing.
   */
  @Nullable
  public Boolean withLineNumbers() {
    return myWithLineNumbers;
  }

  @NotNull
  public TracingOptions setLineNumbers(@Nullable Boolean lineNumbers) {
    myWithLineNumbers = lineNumbers;
    return this;
  }

  @Nullable
  public Boolean isAdaptive() {
    return myAdaptive;
  }

  @NotNull
  public TracingOptions setAdaptive(@Nullable Boolean adaptive) {
    myAdaptive = adaptive;
    return this;
  }

  @Nullable
  public Long getAdaptiveMethodTimeThresholdNs() {
    return myAdaptiveMethodTimeThresholdNs;
  }

  @NotNull
  public TracingOptions setAdaptiveMethodTimeThresholdNs(@Nullable Long adaptiveMethodTimeThresholdNs) {
    myAdaptiveMethodTimeThresholdNs = adaptiveMethodTimeThresholdNs;
    return this;
  }

  @Nullable
  public Long getAdaptiveMethodCountThreshold() {
    return myAdaptiveMethodCountThreshold;
  }

  @NotNull
  public TracingOptions setAdaptiveMethodCountThreshold(@Nullable Long adaptiveMethodCountThreshold) {
    myAdaptiveMethodCountThreshold = adaptiveMethodCountThreshold;
    return this;
  }
}
