package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Options holder for thread profiling. A null mode means none was given; getter and setter pass it
 * through unchanged.
 */
public class ThreadProfilingOptions {
  /**
   * Serialized as "mode". It is the whole body of the startThreadProfiling request and also
   * appears inside Status.
   */
  @Expose
  @SerializedName("mode")
  @Nullable
  private ThreadProfilingMode myMode;

  /**
   * @return nullable
   */
  @Nullable
  public ThreadProfilingMode getMode() {
    return myMode;
  }

  /**
   * @param mode default null
   * Returns this so calls can be chained.
   */
  @NotNull
  public ThreadProfilingOptions setMode(@Nullable ThreadProfilingMode mode) {
    myMode = mode;
    return this;
  }
}
