/*
 * Base class for nodes that list processes on this machine; it holds the connect flow shared by
 * the Java and .NET variants. connect either opens a client to an agent already present in the
 * target, using its marker id and agent port, or delegates to the subclass's attachImpl. After
 * attaching, subclasses call waitForAgent, which polls PortInfo.listRunning until an entry with
 * the target pid appears. It then connects and opens the session on the Swing event thread.
 */
package com.alvero.ak.apps;

import com.alvero.Natives;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.session.SessionOpener;
import com.alvero.control.AgentClient;
import com.alvero.f.websocket.AgentEndpoint;
import com.alvero.attach.TargetVm;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.MathUtils;
import com.alvero.util2.PortInfo;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LocalApplications extends TargetNode {
  /**
   * The UI's own process id, read once through Natives when the class loads.
   */
  static final int pid = Natives.getPid();
  private final static String name = "Local Applications";

  @NotNull
  private final Icon icon = getProfiler().getIcons().localIcon;

  public LocalApplications(@NotNull AppsPanel list) {
    super(list);
  }

  @Override
  @NotNull
  String getName() {
    return name;
  }

  @Override
  @NotNull
  protected Icon getIcon() {
    Icon $result = icon;
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Applications running on this machine";
  }

  final void connect(@NotNull TargetVm target, @Nullable String agentOptions) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Options only matter when an agent is loaded now; a target that already has an agent is
    // connected to without them.
    if (target.hasAgent() && agentOptions != null) {
      Checks.assertionFailed();
    }
    if (target.hasAgent()) {
      String port = target.getMarkerId();
      if (port == null) {
        Checks.assertionFailed();
      }
      // The client is built inside the progress dialog's task; only opening the session is posted
      // to the event queue.
      new ProgressDialog("Connecting to Application...",
          1,
          s -> {
            //@formatter:off
            AgentClient client = AgentClient.newBuilder()
                .setEndpoint(AgentEndpoint.builder().create(port, target.getAgentPort()))
                .setGuid(getGuid2())
                .buildAndConnect();
            //@formatter:on
            s.flush();
            EventQueue.invokeLater(() -> SessionOpener.open(getProfiler(), client));
          }
      );
      return;
    }
    // The target has no agent yet, so the subclass attaches one and then looks for it.
    attachImpl(target, agentOptions);
  }

  protected abstract void attachImpl(@NotNull TargetVm target, @Nullable String options);

  /**
   * Polls the running agents until one appears for the given process, then connects to it.
   */
  protected final void waitForAgent(@NotNull ProgressModel listener, int pid) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    listener.setDescription("Waiting while profiler agent initializes...");
    // Ten polls 300 ms apart give the agent about three seconds to register. Because the sleep
    // comes before each check, an agent that becomes visible after 700 ms is found on the third
    // poll.
    for (int i = 0; i < 10; i++) {
      MathUtils.sleep(300);
      List<PortInfo> infos = PortInfo.listRunning();
      // A null list is treated like an empty one, and polling continues.
      if (infos != null) {
        for (PortInfo info : infos) {
          if (info.getPid() == pid) {
            listener.setDescription("Connecting to application...");
            //@formatter:off
            AgentClient client = AgentClient.newBuilder()
                .setEndpoint(AgentEndpoint.builder().create(info.getMarkerId(), info.getPort()))
                .setGuid(getGuid2())
                .buildAndConnect();
            //@formatter:on
            listener.flush();
            EventQueue.invokeLater(() -> SessionOpener.open(getProfiler(), client));
            return;
          }
        }
      }
    }
    // Reached when no matching agent appears in time. The attach itself is not treated as failed;
    // the user is told the list will update later.
    EventQueue.invokeLater(() -> Dialogs.showProductInfo("Profiler agent has attached to the process.\nIts status in the list will be updated soon."));
  }

  void close() {
  }
}
