/*
 * Describes a local process that Natives reports through marker lookups by pid, giving its port
 * and IP address. listFromMarkers is the only place instances are built. The app name and process
 * path are fetched from Natives on first request and then cached in fields.
 */
package com.alvero.support;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AgentEndpoint {

  private AgentEndpoint(int pid, int port, @NotNull String ipAddress) {
    this.pid = pid;
    this.port = port;
    this.ipAddress = ipAddress;
  }

  public int getPid() {
    return pid;
  }

  public int getPort() {
    return port;
  }

  public @NotNull String getIpAddress() {
    return ipAddress;
  }

  /**
   * Returns the marker's address string unchanged; there is no host name lookup.
   */
  public @NotNull String getHost() {
    return getIpAddress();
  }

  public @NotNull String getAppName() {
    // There is no lock around this field, so two threads making the first call together may both
    // run the native lookup before one result is stored.
    if (myAppName == null) {
      myAppName = Natives.getAppName(pid);
    }
    return myAppName;
  }

  public @NotNull String getProcessPath() {
    if (processPath == null) {
      processPath = Natives.getProcessPathByPid(pid);
    }
    return processPath;
  }

  /**
   * If list of pids could not be determined, returns null. Otherwise returns list of AgentEndpoints
   * which have valid marker files.
   */
  public static @Nullable List<AgentEndpoint> listFromMarkers() {
    int[] pids = Natives.getPidsFromMarker();
    if (pids == null) {
      return null;
    }
    // Pids with port 0 or an empty address are skipped. The list can therefore be empty even when
    // pids were found, and null comes back only when the pid lookup itself gave null.
    List<AgentEndpoint> result = new ArrayList<AgentEndpoint>();
    for (int pid : pids) {
      int port = Natives.getPortFromMarker(pid);
      // port 0 means no marker
      if (port == 0) {
        continue;
      }
      String address = Natives.getIpAddressFromMarker(pid);
      if (address.isEmpty()) {
        continue;
      }
      AgentEndpoint endPoint = new AgentEndpoint(pid, port, address);
      result.add(endPoint);
    }
    return result;
  }

  private final int pid;
  private final int port;
  private final @NotNull String ipAddress;

  private @Nullable String processPath;
  private @Nullable String myAppName;
}
