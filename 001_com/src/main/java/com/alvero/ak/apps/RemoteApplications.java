/*
 * Lists and attaches to JVMs on a remote host through a controller session tied to a connection
 * profile. LoadTask connects a RemoteController lazily, runs its setUp and start steps once each,
 * then queries the VMs. An SFTP failure closes the controller and clears both flags, so the next
 * load repeats the whole setup. connect either reaches an existing agent through connectPort or
 * runs attachAgent, which asks the controller to attach and then connects to the port and marker
 * it returns.
 */
package com.alvero.ak.apps;

import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.icons.overlay.TitledIcon;
import com.alvero.ui.session.SessionOpener;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.ControllerException2;
import com.alvero.remote.ControllerSession;
import com.alvero.remote.RemoteController;
import com.alvero.sftp.SftpIOException;
import com.alvero.sftp.SftpSession;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.log.Log;
import com.alvero.attach.VmInfoResult;
import com.alvero.attach.TargetVm;
import com.alvero.control.AgentClient;
import com.alvero.agent.AttachResult;

import java.awt.EventQueue;
import java.net.InetSocketAddress;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemoteApplications extends ConfigurableNode {
  @NotNull private final Icon icon;
  @NotNull private final ControllerSession connector;
  /**
   * Null until the first load connects, and set back to null after an SFTP failure; connect does
   * nothing while it is null.
   */
  @Nullable private RemoteController attacher;

  @NotNull
  private final TargetNode.@NotNull Refresher loader = new LoadTask();

  public RemoteApplications(@NotNull ConnectionProfile profile, @NotNull AppsPanel list) {
    super(profile, list);
    connector = profile.getSession();
    // Profile settings are applied to the endpoint before anything connects through it.
    if (profile.hasSettings()) {
      connector.getEndpoint().configure(profile.getSettings());
    }
    IconSet settings = list.session.getIcons();
    icon = new TitledIcon(settings.remoteIcon, "Remote Applications");
  }

  @NotNull
  String getName() {
    // The name comes from the connection info rather than from a fixed label, so each remote host
    // shows its own name.
    String $result = info.getName();
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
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
    String $result = "Applications running on " + connector.getEndpoint().getHost();
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  @NotNull
  TargetNode.@NotNull Refresher getRefresher() {
    TargetNode.Refresher $result = loader;
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  void connect(@NotNull TargetVm target, @Nullable String agentOptions) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Before the first successful load there is no controller, so selecting a process is silently
    // ignored.
    if (attacher == null) {
      return;
    }
    if (target.hasAgent() && agentOptions != null) {
      Checks.assertionFailed();
    }
    if (target.hasAgent()) {
      String clientPort = target.getMarkerId();
      if (clientPort == null) {
        Checks.assertionFailed();
      }
      new ProgressDialog("Connecting to Application...",
          1,
          s -> connectPort(target.getAgentPort(), clientPort, attacher.getSftpSession(), s)
      );
      return;
    }
    attachAgent(target.pid, target.getName(), agentOptions);
  }

  @Override
  void close() {
    if (attacher != null) {
      attacher.close();
    }
  }

  private void attachAgent(int pid, String name, String options) {
    if (attacher == null) {
      Checks.assertionFailed();
    }
    Log.info("Attaching agent to: PID=" + pid + " " + name);
    new ProgressDialog("Connecting to Application...",
        0,
        s2 -> {
          s2.setDescription("Attaching profiler agent...");
          s2.setIndeterminate(true);
          AttachResult res;
          try {
            // SFTP and controller errors are logged and then rethrown as a FileAccessException
            // carrying the same message.
            res = attacher.attach(pid, options);
          } catch (SftpIOException | ControllerException2 e) {
            Log.error(e);
            throw new FileAccessException(e.getMessage());
          }
          if (res.hasFailed()) {
            showAttachFailure(":\n\n" + res.getErrorMessage(), ActionKind.REMOTE_ATTACH);
            return;
          }
          // Marks the cached list stale after a successful attach so the next refresh shows the
          // agent.
          loader.reset();
          int port = res.getPort();
          String serverId = res.getMarkerId();
          // Connecting needs both a non-zero port and a marker; when either is missing, the attach
          // only produces a warning in the log.
          if (port != 0 && serverId != null) {
            s2.setDescription("Connecting to Application...");
            connectPort(port, serverId, attacher.getSftpSession(), s2);
            return;
          }
          Log.warn("Cannot find marker for pid=" + pid);
        }
    );
  }

  private void connectPort(int port,
                           @NotNull String markerId,
                           @NotNull SftpSession downloader,
                           @NotNull ProgressModel listener) {
    if (markerId == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (downloader == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    int instance;
    try {
      // Opens an instance for the marker and port on the SFTP session. The returned handle
      // identifies it both to the client and to closeInstance.
      instance = downloader.openInstance(markerId, port);
    } catch (SftpIOException g) {
      throw new FileAccessException(g.getMessage(), g);
    }
    AgentClient client;
    // If building or configuring the client throws a RuntimeException, closeInstance is called
    // before the exception is rethrown, so the opened instance is not left behind.
    try {
      listener.flush();
      //@formatter:off
      client = AgentClient.newBuilder()
          .setInstance(instance)
          .setGuid(getGuid2())
          .buildAndConnect();
      //@formatter:on
      client.protocolLogger = downloader;
      // The client's address is the SFTP session's host combined with the agent port.
      client.setAddress(new InetSocketAddress(downloader.getHost(), port));
      listener.flush();
    } catch (RuntimeException e2) {
      downloader.closeInstance(instance);
      throw e2;
    }
    EventQueue.invokeLater(() -> SessionOpener.open(getProfiler(), client));
  }

  private final class LoadTask extends TargetNode.Refresher {
    /**
     * configured tracks setUp and initialized tracks start; each step runs once per controller
     * connection.
     */
    boolean initialized = false;
    boolean configured = false;

    synchronized void load() {
      VmInfoResult inf;
      Exception error = null;
      try {
        if (attacher == null) {
          attacher = RemoteController.connect(connector);
        }
        if (!configured) {
          attacher.setUp();
          configured = true;
        }
        if (!initialized) {
          attacher.start();
          initialized = true;
        }
        inf = attacher.queryVms();
      } catch (ControllerException2 e) {
        inf = new VmInfoResult();
        error = e;
      } catch (SftpIOException g) {
        // the connection is dropped and set up again on the next load
        inf = new VmInfoResult();
        error = g;
        configured = false;
        initialized = false;
        // attacher is cleared before close is called, so it is already null even if close throws.
        RemoteController c = attacher;
        attacher = null;
        if (c != null) {
          c.close();
        }
      }

      List<TargetVm> names = inf.getProcesses();
      List<String> nodes = inf.getMessages();
      Exception cause = error;
      updateProcesses(names);
      setOnLoad(() -> {
        if (cause != null) {
          // On error the children are the rows built by ConnectionErrors; otherwise each message
          // returned by the query becomes a plain entry.
          children = ConnectionErrors.toNodes(RemoteApplications.this, info, cause);
        } else {
          children = nodes.stream()
              .<Node>map(it -> new ProcessEntry(RemoteApplications.this, it, null))
              .toList()
          ;
        }
        loaded = true;
        processes = names;
      });
    }
  }
}
