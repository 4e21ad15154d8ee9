package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class ThreadProfilingOptions {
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
   */
  @NotNull
  public ThreadProfilingOptions setMode(@Nullable ThreadProfilingMode mode) {
    myMode = mode;
    return this;
  }
}
