/*
 * JSON holder for a single buildCount number, used as the count inside Retention2.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class BuildCount {

  @Expose
  @SerializedName("buildCount")
  public int buildCount;
}
