/*
 * Mutable parameter object for starting allocation profiling, which Gson writes to JSON under the
 * @SerializedName keys. Each field holds a nullable boxed value, so null means not set, and the
 * setters return this so calls can chain.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class AllocationProfilingSettings {
  /**
   * Profiling mode; together with interval, it is the only field whose accessors are not
   * deprecated.
   */
  @Nullable2
  @Expose
  @SerializedName("mode")
  private AllocationProfilingMode myMode;

  @Nullable2
  @Expose
  @SerializedName("sizeLimit")
  private Integer mySizeLimit;

  @Nullable2
  @Expose
  @SerializedName("recordEach")
  private Integer myRecordEach;

  @Nullable2
  @Expose
  @SerializedName("heapSamplingInterval")
  private Integer myHeapSamplingInterval;

  /**
   * There is no range check, so any Integer, null included, is stored.
   */
  @Nullable2
  @Expose
  @SerializedName("interval")
  private Integer myInterval;

  @Nullable2
  public AllocationProfilingMode getMode() {
    return myMode;
  }

  public @NotNull AllocationProfilingSettings setMode(@Nullable2 AllocationProfilingMode mode) {
    myMode = mode;
    return this;
  }

  /**
   * Deprecated accessors still store and return their field, and the field is still sent under its
   * key.
   */
  @Deprecated
  @Nullable2
  public Integer getSizeLimit() {
    return mySizeLimit;
  }

  @Deprecated
  public @NotNull AllocationProfilingSettings setSizeLimit(@Nullable2 Integer sizeLimit) {
    mySizeLimit = sizeLimit;
    return this;
  }

  @Deprecated
  @Nullable2
  public Integer getRecordEach() {
    return myRecordEach;
  }

  @Deprecated
  public @NotNull AllocationProfilingSettings setRecordEach(@Nullable2 Integer recordEach) {
    myRecordEach = recordEach;
    return this;
  }

  @Deprecated
  @Nullable2
  public Integer getHeapSamplingInterval() {
    return myHeapSamplingInterval;
  }

  @Deprecated
  public @NotNull AllocationProfilingSettings setHeapSamplingInterval(@Nullable2 Integer heapSamplingInterval) {
    // Only this setter validates: null and 0 pass, while -1 throws. The other setters take any
    // value, negatives included.
    if (heapSamplingInterval != null && heapSamplingInterval < 0) {
      throw new IllegalArgumentException("Heap sampling interval is negative: " + heapSamplingInterval);
    }
    myHeapSamplingInterval = heapSamplingInterval;
    return this;
  }

  @Nullable2
  public Integer getInterval() {
    return myInterval;
  }

  public @NotNull AllocationProfilingSettings setInterval(@Nullable2 Integer interval) {
    myInterval = interval;
    return this;
  }
}
