/*
 * Lists .NET processes through the profiler's CLR controller and attaches to one by sending it a
 * trace specification. ClrLoadTask asks the controller for attach targets; any throwable becomes
 * an empty list plus one message row carrying the error. attachImpl runs setTraceSpec inside a
 * progress dialog, resets the refresher on success and then waits for the agent through
 * waitForAgent.
 */
package com.alvero.ak.apps;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ProgressDialog;
import com.alvero.clr.ClrProfilingController;
import com.alvero.clr.attach.ClrRequestException;
import com.alvero.attach.TargetVm;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attach to .NET process implementation.
 */
final class ClrApplications extends LocalApplications {
  /**
   * Obtained from the profiler in the constructor and used both for listing targets and for
   * attaching.
   */
  @NotNull private final ClrProfilingController clrApi;

  @NotNull
  private final TargetNode.@NotNull Refresher loader = new ClrLoadTask();

  public ClrApplications(@NotNull AppsPanel list) {
    super(list);
    Checks.assertionFailed();
    clrApi = getProfiler().getClrController();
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
    int pt = target.pid;
    Log.info("Attaching agent to: PID=" + pt + " " + target.getName());
    new ProgressDialog("Connecting to Application...",
        1,
        p -> {
          p.setDescription("Attaching profiler agent...");
          p.setIndeterminate(true);
          try {
            p.flush();
            // This is the attach request. A ClrRequestException ends the flow with a failure
            // dialog; any other exception escapes the lambda.
            clrApi.setTraceSpec(pt, options);
            p.flush();
          } catch (ClrRequestException e) {
            showAttachFailure(":\n\n" + e.getMessage(), ActionKind.CLR_ATTACH);
            return;
          }
          loader.reset();
          p.flush();
          waitForAgent(p, pt);
        }
    );
  }

  private final class ClrLoadTask extends Refresher {
    @Override
    protected int getRefreshInterval() {
      return 1;
    }

    synchronized void load() {
      TargetVm[] targets;
      Throwable error = null;
      try {
        targets = clrApi.getAttachTargets();
      } catch (Throwable e) {
        targets = new TargetVm[0];
        error = e;
      }

      List<TargetVm> list = Arrays.asList(targets);
      // error is reassigned in the catch block, so it is copied into an effectively final local
      // that the lambda can capture.
      Throwable cause = error;
      updateProcesses(list);
      setOnLoad(() -> {
        // At most one child results: the error row when listing failed, otherwise none.
        children = cause != null
            ? List.of(new ProcessEntry(ClrApplications.this, cause, null))
            : List.of()
        ;
        loaded = true;
        processes = list;
      });
    }
  }
}
