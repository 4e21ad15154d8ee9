package com.alvero.support;

import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ag.log.Logger2;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.sessions.AgentRegistry;
import com.alvero.sessions.SessionFactory;
import com.alvero.snapshot.Database;
import com.alvero.ui.AnalysisProgress;
import com.alvero.websocket.AgentEndpoint;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds and attaches the live session of an application. An application started by the UI (the
 * demo, an IDE run) gets a random session search id as its agent's session_search_id option, so
 * that its session can be found by that id once the agent is up.
 */
public final class SessionUtils {
  private SessionUtils() {
  }

  /** A new id to pass to an agent as session_search_id. */
  public static @NotNull String randomId() {
    return RandomStrings.randomAlphanumeric(20);
  }

  /**
   * The controller of a registered live session whose agent was started with the given session
   * search id, or null. With a host given, the agent must also report that host.
   */
  public static @Nullable AgentSession findSession(@Nullable String host, @NotNull AgentRegistry registry, @NotNull String searchId) {
    List<? extends Database> sessions = registry.getSessions();
    // Held while the list is walked, so code that also locks the list cannot change it mid-loop.
    synchronized (sessions) {
      for (Database session : sessions) {
        AgentSession controller = session.getLiveController();
        // Sessions with no live controller are skipped.
        if (controller != null && matches(controller.getAgentInfo(), host, searchId)) {
          return controller;
        }
      }
    }
    return null;
  }

  /**
   * Connects the controller, if it is not yet, and opens the session of its agent: a session
   * already registered for the same agent is kept, otherwise the new one is registered. The licence
   * check of {@link SessionFactory} applies.
   */
  public static void attachSession(@NotNull ServiceComponent component, @NotNull AgentSession controller) {
    controller.connect();
    Database session = SessionFactory.openSession(component, controller);
    AgentRegistry registry = component.getAgentRegistry();
    // Identity check: openSession may give back the session already registered for this agent,
    // which is then not added a second time.
    if (registry.findSession(controller) != session) {
      registry.addSession(session);
    }
  }

  /**
   * Waits until a local agent started with the given session search id is up, then attaches its
   * session. Registered sessions are looked at first. Polls the agent markers until found, or until
   * the progress is cancelled.
   */
  public static void waitForSession(@NotNull ServiceComponent component, @NotNull AnalysisProgress progress, @NotNull String searchId) {
    // An agent that is registered already needs no polling of the markers.
    AgentSession registered = findSession(null, component.getAgentRegistry(), searchId);
    if (registered != null) {
      attachSession(component, registered);
      return;
    }

    // Agents that answered with another search id are not asked again.
    Set<String> checked = new HashSet<>();
    String guid = component.getSnapshotGuid().getGuid();
    while (true) {
      // Checked each round, so a cancelled progress ends the wait here.
      progress.pollMonitor();
      List<AgentMarker> markers = AgentMarker.listFromMarkers();
      // With no marker list this round, the loop waits and tries again.
      if (markers != null) {
        for (AgentMarker marker : markers) {
          // Pid, address and port together tell one agent apart from the others across rounds.
          String key = marker.getPid() + ":" + marker.getIpAddress() + ":" + marker.getPort();
          if (checked.contains(key)) {
            continue;
          }
          AgentSession controller = AgentSession.builder()
            .setEndpoint(AgentEndpoint.newBuilder().setAddress(marker.getIpAddress(), marker.getPort()))
            .setGuid(guid)
            .build();
          try {
            controller.connect();
          }
          catch (RuntimeException e) {
            // The agent may still be starting: it is asked again on the next round.
            Logger2.info("Cannot connect to agent; pid=" + marker.getPid() + "; " + e.getMessage());
            // The key is not put into checked, so this agent is tried again on a later round.
            controller.close();
            continue;
          }
          // Marked only after a connection succeeded, so an agent still starting is retried.
          checked.add(key);
          if (matches(controller.getAgentInfo(), null, searchId)) {
            // Polled again, so a cancel that came during the connect stops before attaching.
            progress.pollMonitor();
            attachSession(component, controller);
            return;
          }
          // Not the agent looked for: its connection is closed and its key stays in checked.
          controller.close();
        }
      }
      // Waits 300 ms before the markers are listed again.
      Utils.sleep(300);
    }
  }

  private static boolean matches(@NotNull GetAgentInfoResponse info, @Nullable String host, @NotNull String searchId) {
    // A null host accepts any host; the search id must always match exactly.
    return searchId.equals(info.getSessionSearchId()) && (host == null || host.equals(info.getHost()));
  }
}
