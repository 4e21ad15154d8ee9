/*
 * Lists local JVMs through JvmProcessDescriber and attaches agents to them with AgentAttacher. If
 * the attach classes are missing, attachProcess fails at once with an explanation. Otherwise a
 * progress dialog attaches and shows an error on failure, or invalidates the loader and waits for
 * the agent. The loader reloads every second. It turns describer conditions into error rows, some
 * carrying a hint dialog, and applies them together with the process list.
 */
package com.alvero.ui.apps;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.Dialogs;
import com.alvero.util.IdeConnectionException;
import com.alvero.util2.log.Log;
import com.alvero.AgentAttacher;
import com.alvero.attach.JvmProcessDescriber;
import com.alvero.attach.ProcessDescriber;
import com.alvero.attach.ProcessInfo;
import com.alvero.remote.AttachStatus;

import java.util.ArrayList;
import java.util.List;

final class JvmAttachNode extends LocalNode {
  private final @NotNull AppNode.Refresher loader = new JvmLoader();

  public JvmAttachNode(final @NotNull ConnectionsPanel controlPanel) {
    super(controlPanel);
    Checks.check(true);
  }

  @Override
  @NotNull Refresher getRefresher() {
    return this.loader;
  }

  @Override
  protected void attachProcess(final @NotNull ProcessInfo jvmInfo, final @Nullable String agentOptions) {
    // The availability check comes before any dialog opens, so the exception is thrown straight
    // from attachProcess.
    if (!JvmProcessDescriber.isAttachAvailable()) {
      throw new IdeConnectionException("Attach functionality is not available because Java attach classes are missing.\n\n"
          + "Please run the profiler UI on the bundled JRE\n"
          + "or on a full JDK or on a JRE with \"jdk.attach\" module.");
    } else {
      final int jvmPID = jvmInfo.pid;
      Log.info("Attaching agent to: PID=" + jvmPID + " " + jvmInfo.getTitle());
      new ProgressDialog("Connecting to Application...", 1, session -> {
            session.setText("Attaching profiler agent...");
            session.setIndeterminate(true);
            // Cancel checks surround the blocking attach so that a cancel stops the flow on either
            // side of it.
            session.checkCanceled();
            final AttachStatus attachResult = AgentAttacher.attach(jvmPID, agentOptions, null, null, true);
            session.checkCanceled();
            // A failed status shows its message with the start-profiling icon and skips both
            // invalidation and waiting.
            if (attachResult.isFailed()) {
              this.showAttachError(":\n\n" + attachResult.getErrorMessage(), MenuIcons.startProfiling);
            } else {
              this.loader.invalidate();
              session.checkCanceled();
              this.waitForAgent(session, jvmPID);
            }
          }
      );
    }
  }

  private final class JvmLoader extends Refresher {
    private JvmLoader() {
    }

    @Override
    protected int getRefreshIntervalSec() {
      return 1;
    }

    @Override
    synchronized void load() {
      // A new describer is created on each load, so its shared-memory and timeout flags describe
      // only this listing.
      final ProcessDescriber processDescriber = new JvmProcessDescriber();
      final List<ProcessInfo> fill = processDescriber.listProcesses(null);
      // Up to three rows are added, in this order: attach unavailable, shared memory inaccessible,
      // timeout.
      final List<ErrorNode> errors = new ArrayList<>();
      // The process list is still requested and applied when attach is unavailable, and this row's
      // hint opens a dialog on how to run the UI.
      if (!JvmProcessDescriber.isAttachAvailable()) {
        errors.add(new ErrorNode(JvmAttachNode.this, new Exception("Cannot enumerate running JVMs: Java attach API unavailable"), new Hint("Hint", () -> Dialogs.showMessage("To solve the problem, please run the profiler UI on the bundled JRE\n"
            + "or on a full JDK or on a JRE with \"jdk.attach\" module."))));
      }

      if (processDescriber.isSharedMemoryInaccessible()) {
        // The shared-memory row has no hint, so activating it does nothing.
        errors.add(new ErrorNode(JvmAttachNode.this, new Exception("Cannot detect loaded agents: shared memory inaccessible"), null));
      }

      if (processDescriber.isTimedOut()) {
        // The timeout hint points to a crowded temporary directory as a possible cause.
        errors.add(new ErrorNode(JvmAttachNode.this, new Exception("Timeout expired while enumerating running JVMs"), new Hint("Hint", () -> Dialogs.showMessage(
            "Java attach API was unable to complete Java process enumeration in time.\n"
                + "\n"
                + "The possible reason is that the temporary directory contains a huge number of files.\n"
                + "Please clean up the directory if necessary."))));
      }

      // Samples are updated from the new list before the node fields are replaced through
      // postUpdate.
      this.updateSamples(fill);
      this.postUpdate(() -> {
            // The error list is not touched by load after this point, so handing it over directly
            // is enough.
            JvmAttachNode.this.errorNodes = errors;
            JvmAttachNode.this.loaded = true;
            JvmAttachNode.this.apps = fill;
          }
      );
    }
  }
}
