/*
 * Result payload listing process descriptions under the JSON key vmInfos; the constructor stores
 * the given array reference without copying.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.attach.ProcessInfo2;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class VmInfosResult extends Result {
  @SerializedName("vmInfos")
  @Expose
  @NotNull
  public ProcessInfo2[] vmInfos;

  public VmInfosResult(@NotNull ProcessInfo2[] vmInfos) {
    this.vmInfos = vmInfos;
  }
}
