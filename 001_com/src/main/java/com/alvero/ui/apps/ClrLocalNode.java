/*
 * Lists local processes through the session's CLR client and attaches a profiler agent to a chosen
 * one. The attach runs inside a progress dialog, and on success the inherited waitForAgent step
 * opens a client for the new agent. The inner loader reloads the process list every second. It
 * hands the list and any listing error to the node through postUpdate, which sets errorNodes,
 * loaded and apps together.
 */
package com.alvero.ui.apps;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProgressDialog;
import com.alvero.util2.log.Log;
import com.alvero.attach.ProcessInfo;
import com.alvero.clr.ClrClient;
import com.alvero.clr.errors.ClrAttachException;

import java.util.Arrays;
import java.util.List;

final class ClrLocalNode extends LocalNode {
  private final @NotNull AppNode.Refresher         loader = new ClrLoader();
  private final @NotNull ClrClient clrClient;

  public ClrLocalNode(final @NotNull ConnectionsPanel controlPanel) {
    super(controlPanel);
    Checks.check(true);
    // The client is taken from the session once, and both attachProcess and the loader use the
    // same instance.
    this.clrClient = this.getSession().getClrClient();
  }

  @Override
  @NotNull Refresher getRefresher() {
    return this.loader;
  }

  @Override
  protected void attachProcess(final @NotNull ProcessInfo jvmInfo, final @Nullable String agentOptions) {
    final int pid = jvmInfo.pid;
    Log.info("Attaching agent to: PID=" + pid + " " + jvmInfo.getTitle());
    new ProgressDialog("Connecting to Application...", 1, session -> {
          session.setText("Attaching profiler agent...");
          session.setIndeterminate(true);

          try {
            // The cancel checks on either side of the blocking attach call let a cancel stop the
            // flow before the attach starts or right after it returns.
            session.checkCanceled();
            this.clrClient.attach(pid, agentOptions);
            session.checkCanceled();
          } catch (final ClrAttachException e) {
            // A failed attach shows the message and returns, so the loader is not invalidated and
            // no wait for the agent happens.
            showAttachError(":\n\n" + e.getMessage(), MenuIcons.troubleshooting);
            return;
          }

          // Only a successful attach reaches this point, and the loader is invalidated before
          // waitForAgent starts polling for the agent.
          this.loader.invalidate();
          session.checkCanceled();
          this.waitForAgent(session, pid);
        }
    );
  }

  private final class ClrLoader extends Refresher {
    private ClrLoader() {
    }

    @Override
    protected int getRefreshIntervalSec() {
      return 1;
    }

    @Override
    synchronized void load() {
      Throwable error;
      ProcessInfo[] processInfos;
      try {
        processInfos = clrClient.listProcesses();
        error = null;
      } catch (final Throwable e) {
        processInfos = new ProcessInfo[0];
        error = e;
      }

      final List<ProcessInfo> fill = Arrays.asList(processInfos);
      final Throwable finalError = error;
      this.updateSamples(fill);
      this.postUpdate(() -> {
            // The list holds either one hintless ErrorNode or nothing, so an earlier error row
            // disappears after the next successful listing.
            ClrLocalNode.this.errorNodes = finalError != null ? List.of(new ErrorNode(ClrLocalNode.this, finalError, null)) : List.of();
            ClrLocalNode.this.loaded = true;
            ClrLocalNode.this.apps = fill;
          }
      );
    }
  }
}
