/*
 * Retention settings of a repository; count starts as a new BuildCount holding zero.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;

@SuppressWarnings("WeakerAccess")
public class Retention2 {

  @Expose
  @SerializedName("count")
  @Nullable2
  public BuildCount count = new BuildCount();
}
