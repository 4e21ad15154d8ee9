/*
 * Holds a user name and a socket path as SSH authentication parameters, with Gson names user and
 * socketPath; copy returns a new instance with the same two values.
 */
package com.alvero.sftp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.AuthParams;

public final class SocketCredentials implements AuthParams {
  @SerializedName("user")
  @NotNull
  private String user;
  @SerializedName("socketPath") @Expose @NotNull public final String socketPath;

  public SocketCredentials(@NotNull String user, @NotNull String socketPath) {
    this.user = user;
    this.socketPath = socketPath;
  }

  @Override
  @NotNull
  public String getUser() {
    String r = user;
    if (r != null) return r;
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public void setUser(@NotNull String user) {
    this.user = user;
  }

  /**
   * duplicate and copy build a new instance, so a later setUser on either object leaves the other
   * unchanged.
   */
  @NotNull
  public SocketCredentials duplicate() {
    return new SocketCredentials(user, socketPath);
  }

  @Override
  @NotNull
  public AuthParams copy() {
    SocketCredentials r = duplicate();
    if (r != null) return r;
    throw new IllegalStateException("Method must not return null");
  }
}
