/*
 * Payload of the info endpoint, carrying the server name; SharingClient fetches it once, when it
 * is constructed.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class ServerInfo implements SharingMessage {

  @Expose
  @SerializedName("serverName")
  public final String serverName;

  public ServerInfo(String serverName) {
    this.serverName = serverName;
  }
}
