/*
 * Lists local JVMs through the Java attach API and attaches the profiler agent to a chosen one.
 * The AttachLoadTask refresher enumerates processes with VmLister and adds message rows when the
 * attach API is unavailable, when shared memory is inaccessible or when enumeration times out.
 * attachImpl loads the agent inside a progress dialog and resets the refresher so the list picks
 * up the new agent. It then hands off to waitForAgent in LocalApplications, which finds the
 * agent's port and opens a session.
 */
package com.alvero.ak.apps;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ProgressDialog;
import com.alvero.agent.AttachHandle;
import com.alvero.agent.session.AgentLocator;
import com.alvero.attach.VmLister;
import com.alvero.attach.VmProvider;
import com.alvero.attach.TargetVm;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attach to Java process (using Java Attach API).
 */
final class AttachApplications extends LocalApplications {
  @NotNull
  private final TargetNode.@NotNull Refresher loader = new AttachLoadTask();

  public AttachApplications(@NotNull AppsPanel list) {
    super(list);
  }

  @NotNull
  TargetNode.@NotNull Refresher getRefresher() {
    TargetNode.Refresher $result = loader;
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  @Override
  protected void attachImpl(@NotNull TargetVm target, @Nullable String options) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // This check runs before any dialog opens, so a missing attach module surfaces at once as a
    // FileAccessException rather than as a failure inside the background task.
    if (!VmLister.isAttachAvailable()) {
      //@formatter:off
      throw new FileAccessException(
          "Attach functionality is not available because Java attach classes are missing.\n" +
          "\n" +
          "Please run the profiler UI on the bundled JRE\n" +
          "or on a full JDK or on a JRE with \"jdk.attach\" module.");
      //@formatter:on
    }
    int pt = target.pid;
    Log.info("Attaching agent to: PID=" + pt + " " + target.getName());
    new ProgressDialog("Connecting to Application...",
        1,
        p -> {
          p.setDescription("Attaching profiler agent...");
          p.setIndeterminate(true);
          p.flush();
          // Loads the agent into the target process. Failure is reported through the returned
          // handle, not an exception, so hasFailed must be checked before going on.
          AttachHandle res = AgentLocator.attach(pt, options, null, null, true);
          p.flush();
          if (res.hasFailed()) {
            // Returns without waiting, because there is no agent to poll for.
            showAttachFailure(":\n\n" + res.getErrorMessage(), ActionKind.JAVA_ATTACH);
            return;
          }
          // Marks the cached process list stale so the next refresh shows the target with its
          // agent.
          loader.reset();
          p.flush();
          waitForAgent(p, pt);
        }
    );
  }

  private final class AttachLoadTask extends Refresher {
    @Override
    protected int getRefreshInterval() {
      return 1;
    }

    synchronized void load() {
      VmProvider l = new VmLister();
      // Enumeration runs even when attach is unavailable; the lister's failure flags are read
      // right after it.
      List<TargetVm> procs = l.listVms(null);

      List<Node> nodes = new ArrayList<>();
      // Each failure condition adds its own message row, so several can appear together, and the
      // process list from listVms is still published alongside them.
      if (!VmLister.isAttachAvailable()) {
        MenuCommand hint = new MenuCommand("Hint", () -> {
          //@formatter:off
          Dialogs.showProductInfo(
              "To solve the problem, please run the profiler UI on the bundled JRE\n" +
              "or on a full JDK or on a JRE with \"jdk.attach\" module.");
          //@formatter:on
        });
        nodes.add(new ProcessEntry(AttachApplications.this, new Exception("Cannot enumerate running JVMs: Java attach API unavailable"), hint));
      }
      if (l.sharedMemoryFailed()) {
        nodes.add(new ProcessEntry(AttachApplications.this, new Exception("Cannot detect loaded agents: shared memory inaccessible"), null));
      }
      if (l.timedOut()) {
        //@formatter:off
        MenuCommand hint = new MenuCommand("Hint", () -> Dialogs.showProductInfo(
            "Java attach API was unable to complete Java process enumeration in time.\n" +
            "\n" +
            "The possible reason is that the temporary directory contains a huge number of files.\n" +
            "Please clean up the directory if necessary."));
        //@formatter:on
        nodes.add(new ProcessEntry(AttachApplications.this, new Exception("Timeout expired while enumerating running JVMs"), hint));
      }

      updateProcesses(procs);
      // The children, the loaded flag and the process list are assigned together in one callback
      // passed to setOnLoad, while updateProcesses runs directly.
      setOnLoad(() -> {
        children = nodes;
        loaded = true;
        processes = procs;
      });
    }
  }
}
