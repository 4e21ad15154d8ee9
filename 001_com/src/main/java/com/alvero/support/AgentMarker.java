package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A local agent found through its marker file, as the application list sees it: the marker's
 * {@link AgentEndpoint} under the name its callers use.
 */
public final class AgentMarker {
  private final @NotNull AgentEndpoint endpoint;

  /**
   * Private, so instances come only from listFromMarkers.
   */
  private AgentMarker(@NotNull AgentEndpoint endpoint) {
    this.endpoint = endpoint;
  }

  public int getPid() {
    return endpoint.getPid();
  }

  public int getPort() {
    return endpoint.getPort();
  }

  public @NotNull String getIpAddress() {
    return endpoint.getIpAddress();
  }

  /** Null if the list of pids could not be determined, as {@link AgentEndpoint#listFromMarkers}. */
  public static @Nullable List<AgentMarker> listFromMarkers() {
    List<AgentEndpoint> endpoints = AgentEndpoint.listFromMarkers();
    if (endpoints == null) {
      // Null is passed on so that callers can tell an unknown pid list from an empty one.
      return null;
    }
    // One marker per endpoint, in the same order.
    List<AgentMarker> result = new ArrayList<>(endpoints.size());
    for (AgentEndpoint endpoint : endpoints) {
      result.add(new AgentMarker(endpoint));
    }
    return result;
  }
}
