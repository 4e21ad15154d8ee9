/*
 * Carries the host/port and authentication settings for one connection as a mutable pair, read and
 * replaced through plain getters and setters. Both fields carry @Expose and a fixed JSON name, so
 * Gson maps them to "hostPort" and "authParams" even when it is set to skip fields without
 * @Expose.
 */
package com.alvero.sftp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.AuthParams;
import com.alvero.connection.HostInfo;

public class ConnectionParams {
  @SerializedName("hostPort")
  @Expose
  @NotNull private HostInfo hostPort;

  @SerializedName("authParams")
  @Expose
  @NotNull private AuthParams authParams;

  public ConnectionParams(@NotNull HostInfo hostPort, @NotNull AuthParams authParams) {
    this.hostPort = hostPort;
    this.authParams = authParams;
  }

  @NotNull
  public HostInfo getHostPort() {
    return this.hostPort;
  }

  public void setHostPort(@NotNull HostInfo hostPort) {
    this.hostPort = hostPort;
  }

  @NotNull
  public AuthParams getAuthParams() {
    return this.authParams;
  }

  public void setAuthParams(@NotNull AuthParams v) {
    this.authParams = v;
  }
}
