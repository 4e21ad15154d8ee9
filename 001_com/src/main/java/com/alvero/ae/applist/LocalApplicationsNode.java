/*
 * Groups the applications running on the profiler's own machine. connect connects directly to a
 * JVM that already reports an agent address and port. Otherwise it hands the process to the
 * subclass's attachToProcess. That method may then call connectToProcess, which waits for the new
 * agent's marker matching the pid and attaches a session to the address and port the marker gives.
 */
package com.alvero.ae.applist;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.agent.session.AgentSession;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.support.AgentMarker;
import com.alvero.support.Dialogs;
import com.alvero.support.SessionUtils;
import com.alvero.support.Utils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.BackgroundTask;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.Icon;

/**
 * This class represents a group of applications run on the same machine as profiler.
 */
abstract class LocalApplicationsNode extends AppNode {
  @NotNull
  private final Icon icon = getSession().getIconSet().thisMachineIcon;

  private static final String title = "Local Applications";
  /**
   * Read once through Natives when the class is initialized.
   */
  static final int currentPid = Natives.getPid();

  public LocalApplicationsNode(@NotNull AppsPanel list) {
    super(list);
  }

  @NotNull
  @Override
  String getName() {
    return title;
  }

  @NotNull
  @Override
  protected Icon getIcon() {
    return icon;
  }

  @Override
  final void connect(@NotNull final ProcessInfo2 p, @Nullable2 final String startup) {
    // A JVM with a running agent cannot take startup options, so a non-null startup fails the
    // precondition.
    if (p.hasAgent())
      Preconditions2.requireNull(startup);

    if (p.hasAgent()) {
      String ip = Preconditions2.requireNonNull(p.getAgentIpAddress());
      new BackgroundTask("Connecting to Application...", 1, monitor -> {
        final AgentSession agentSession = AgentSession.builder()
                .setEndpoint(AgentEndpoint.newBuilder().setAddress(ip, p.getAgentPort()))
                .setGuid(getAgentGuid())
                .build();
        monitor.pollMonitor();

        SessionUtils.attachSession(getSession(), agentSession);
      });
    } else
      attachToProcess(p, startup);
  }

  @Override
  void close() {
    // nothing to close
  }

  protected abstract void attachToProcess(@NotNull ProcessInfo2 p, @Nullable2 String startup);

  /**
   * Only delegates to waitForAgent.
   */
  protected final void connectToProcess(@NotNull AnalysisProgress monitor, int pid) {
    waitForAgent(monitor, pid);
  }

  /**
   * Polls the agent markers up to 10 times, 300 ms apart, so it waits about 3 seconds plus listing
   * time. On the first marker whose pid matches, it attaches a session to that marker's address
   * and port and returns. If no marker matches in time, it only tells the user that the list will
   * update later.
   */
  protected final void waitForAgent(@NotNull AnalysisProgress monitor, int pid) {
    monitor.setDescription("Waiting while profiler agent initializes...");
    for (int i = 0; i < 10; i++) {
      Utils.sleep(300L);
      final List<AgentMarker> list = AgentMarker.listFromMarkers();
      // A null marker list is skipped, and the next round tries again.
      if (list != null)
        for (AgentMarker ai : list) {
          if (ai.getPid() == pid) {
            monitor.setDescription("Connecting to application...");
            final AgentSession agentSession = AgentSession.builder()
                    .setEndpoint(AgentEndpoint.newBuilder().setAddress(ai.getIpAddress(), ai.getPort()))
                    .setGuid(getAgentGuid())
                    .build();
            monitor.pollMonitor();

            SessionUtils.attachSession(getSession(), agentSession);

            return;
          }
        }
    }

    // invokeLater shows the dialog on the Swing event thread.
    EventQueue.invokeLater(() -> Dialogs.showInformationMessage("Profiler agent has attached to the process.\n" +
                        "Its status in the list will be updated soon."));
  }
}
