/*
 * Shared base for nodes that list applications on this machine, with a fixed title and the local
 * icon. connect opens a client directly for a process that already has an agent. Otherwise it
 * hands the process to the subclass's attachProcess. After an attach, waitForAgent polls the
 * running agents and opens a client once one with the target PID appears. If none appears, it
 * tells the user that the list will update later.
 */
package com.alvero.ui.apps;

import com.alvero.Natives;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.Session;
import com.alvero.util.ClientOpener;
import com.alvero.util.Dialogs;
import com.alvero.util.RunningAgent;
import com.alvero.util.Threads;
import com.alvero.attach.ProcessInfo;
import com.alvero.client.AgentClient;
import com.alvero.client.endpoint.EndpointFactory;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.Icon;

abstract class LocalNode extends AppNode {
  // process id of the profiler UI itself
  final static int currentPid;
  private final @NotNull Icon   icon;

  private final static String localTitle = "Local Applications";

  static {
    // The PID is read once, when the class is initialized.
    currentPid = Natives.getPid();
  }

  public LocalNode(final @NotNull ConnectionsPanel controlPanel) {
    super(controlPanel);
    this.icon = getSession().getProfilingSettings().localIcon;
  }

  @Override
  @NotNull String getName() {
    return localTitle;
  }

  @Override
  protected @NotNull Icon getIcon() {
    return this.icon;
  }

  @Override
  final void connect(final @NotNull ProcessInfo jvmInfo, final @Nullable String sessionName) {
    // The session name is validated only for processes that already have an agent, and otherwise
    // it is passed on as agent options.
    if (jvmInfo.hasAgent()) {
      Checks.validate(sessionName);
    }

    if (jvmInfo.hasAgent()) {
      // The process's marker and port identify the endpoint that the client connects to.
      final String sessionId = Checks.check(jvmInfo.getMarker());
      new ProgressDialog("Connecting to Application...", 1, session -> {
        final var handle = EndpointFactory.getInstance().create(sessionId, jvmInfo.getPort());
        final AgentClient client = AgentClient.builder().create(handle)
            .withGuid(getGuid2())
            .build();
        // The cancel check after building the client lets a late cancel skip opening it.
        session.checkCanceled();
        ClientOpener.open(getSession(), client);
      });
    } else {
      this.attachProcess(jvmInfo, sessionName);
    }
  }

  @Override
  void close() {
  }

  protected abstract void attachProcess(@NotNull ProcessInfo processInfo, @Nullable String agentOptions);

  // polls the running agents until the one attached to the process shows up
  protected final void waitForAgent(final @NotNull Session session, final int processPid) {
    session.setText("Waiting while profiler agent initializes...");

    // Ten rounds with a 300 ms sleep each give about 3 seconds before giving up.
    for(int i = 0; i < 10; ++i) {
      Threads.sleep(300L);
      final List<RunningAgent> sessions = RunningAgent.findAll();
      // A null result is treated like an empty list, and the next round retries.
      if (sessions != null) {
        for(final RunningAgent runningAgent : sessions) {
          // The first agent whose PID matches is used, and returning here skips the final message.
          if (runningAgent.getPid() == processPid) {
            session.setText("Connecting to application...");
            final var handle = EndpointFactory.getInstance().create(runningAgent.getMarker(), runningAgent.getPort());
            final AgentClient client = AgentClient.builder().create(handle)
                .withGuid(getGuid2())
                .build();
            session.checkCanceled();
            ClientOpener.open(getSession(), client);
            return;
          }
        }
      }
    }

    // invokeLater puts the message on the Swing event thread.
    EventQueue.invokeLater(() -> Dialogs.showMessage("Profiler agent has attached to the process.\nIts status in the list will be updated soon."));
  }

}
