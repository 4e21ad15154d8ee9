/*
 * Groups the connection specs of a tunnel, kept by Gson under "nodes", with the SftpSession
 * objects added at run time. sessions is transient, so a deserialized group has its nodes but an
 * empty sessions list; close shuts the sessions last to first and then empties the list.
 */
package com.alvero.remote2;

import com.google.gson.annotations.SerializedName;
import com.alvero.sftp.ConnectionSpec;
import com.alvero.sftp.SftpSession;

import java.io.Closeable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SessionGroup implements Closeable {
  @NotNull
  private final transient ArrayList<SftpSession> sessions = new ArrayList<>();
  @SerializedName("nodes")
  @NotNull
  private final ArrayList<ConnectionSpec> nodes = new ArrayList<>();

  /**
   * Returns the live list itself; sessions are added through it, outside the lock that addNode and
   * close take.
   */
  @NotNull
  public ArrayList<SftpSession> getSessions() {
    ArrayList<SftpSession> sessions = this.sessions;
    if (sessions == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return sessions;
  }

  @NotNull
  public ArrayList<ConnectionSpec> getNodes() {
    ArrayList<ConnectionSpec> nodes = this.nodes;
    if (nodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return nodes;
  }

  public synchronized void addNode(@NotNull ConnectionSpec endpoint) {
    if (endpoint == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    nodes.add(endpoint);
  }

  // Closes the sessions in reverse order of opening
  @Override
  public synchronized void close() {
    for (int i = sessions.size() - 1; i >= 0; i--) sessions.get(i).close();
    sessions.clear();
  }
}
