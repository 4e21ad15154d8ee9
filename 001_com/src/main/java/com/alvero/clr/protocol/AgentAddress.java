/*
 * Result payload with a port and an optional IP address, read from the JSON keys port and
 * ipAddress; both getters return the stored fields unchanged.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class AgentAddress extends Result {
  @Expose @SerializedName("port") public int myPort;
  @Expose @SerializedName("ipAddress") @Nullable2 public String ipAddress;

  public int getPort() {
    return myPort;
  }

  @Nullable2
  public String getIpAddress() {
    return ipAddress;
  }
}
