/*
 * Holds an ordered list of SSH connection parameters, saved through Gson, alongside the live
 * connections opened along it, which are transient and never saved. close shuts the live
 * connections from last to first and empties that list, leaving the saved parameters in place.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.sftp.ConnectionParams;
import com.alvero.sftp.SshConnection;

import java.io.Closeable;
import java.util.ArrayList;

public class TunnelChain implements Closeable {
  @Expose
  @SerializedName("nodes")
  @NotNull
  private final ArrayList<ConnectionParams> nodes = new ArrayList<>();

  @NotNull
  private final transient ArrayList<SshConnection> hops = new ArrayList<>();

  @NotNull
  public ArrayList<SshConnection> getHops() {
    // Returns the live list itself; no method here adds hops, so callers fill it through this
    // reference.
    return hops;
  }

  @NotNull
  public ArrayList<SshConnection> getConnections() { return getHops(); }

  @NotNull
  public ArrayList<ConnectionParams> getNodes() {
    return nodes;
  }

  public synchronized void addNode(@NotNull ConnectionParams params) {
    nodes.add(params);
  }

  @NotNull
  public ArrayList<ConnectionParams> getHosts() { return getNodes(); }

  public void addHost(@NotNull ConnectionParams params) { addNode(params); }

  @Override
  public synchronized void close() {
    for (int i = hops.size() - 1; i >= 0; i--) {
      hops.get(i).close();
    }
    // Clearing after closing makes a second close a no-op.
    hops.clear();
  }
}
