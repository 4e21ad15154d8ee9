package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The number and the total size of the objects created since allocation profiling started. */
public class TotalCreatedObjects {
  @Expose
  @SerializedName("count")
  private long myCount;

  @Expose
  @SerializedName("size")
  private long mySize;

  public long getCount() {
    return myCount;
  }

  public long getSize() {
    return mySize;
  }
}
