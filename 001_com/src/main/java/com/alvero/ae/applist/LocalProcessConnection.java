/*
 * Lists local processes through the session's CLR profiling controller and attaches to a chosen
 * process with addProbe. The refresher's fetch catches any failure while listing and replaces the
 * result with an empty process list and one error node. The fields are posted together, as in the
 * other local node. For attaching, a HostException shows an attach error. On success, the listing
 * is expired and the process is connected.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.clr.protocol.HostException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionResources;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.AnalysisProgress;

import java.util.Arrays;
import java.util.List;

/**
 * Lists local running processes through the CLR profiling controller of the session.
 */
final class LocalProcessConnection extends LocalApplicationsNode {
  @NotNull private final Refresher processLister = new LocalProcessLister();
  @NotNull private final DotNetProfilingController jvmAccess;

  public LocalProcessConnection(@NotNull final AppsPanel ctx) {
    super(ctx);
    Preconditions2.check(false);

    // The controller is fetched once here and shared by attaching and listing.
    jvmAccess = getSession().getClr();
  }

  @Override
  @NotNull
  Refresher getRefresher() {
    return processLister;
  }

  @Override
  protected void attachToProcess(@NotNull final ProcessInfo2 info, @Nullable2 final String options) {
    final int pid = info.pid;
    Logger2.info("Attaching agent to: PID=" + pid + ' ' + info.getAppName());

    new BackgroundTask("Connecting to Application...", 1,
        (AnalysisProgress progress) -> {
          progress.setText("Attaching profiler agent...");
          progress.setIndeterminate(true);

          try {
            progress.checkCanceled();
            // Only HostException is caught and shown to the user; other exceptions leave the
            // background task.
            jvmAccess.addProbe(pid, options);
            progress.checkCanceled();
          } catch (HostException e) {
            showAttachError(":\n\n" + e.getMessage(), ActionResources.DOTNET_ATTACH);
            return;
          }

          processLister.expire();
          progress.checkCanceled();
          connectToProcess(progress, pid);
        }); // new BackgroundTask
  } // attachAgent

  private final class LocalProcessLister extends Refresher {
    @Override
    protected int getRefreshInterval() {
      return 1;
    }

    @Override
    synchronized void fetch() {
      ProcessInfo2[] jvms;
      Throwable error;
      try {
        jvms = jvmAccess.listProcesses();
        error = null;
      } catch (Throwable e) {
        jvms = new ProcessInfo2[0];
        error = e;
      }

      // Arrays.asList gives a fixed-size view; the error is copied to an effectively final local
      // so the lambda can use it.
      final List<ProcessInfo2> jvmList = Arrays.asList(jvms);
      final Throwable err = error;
      updateSamples(jvmList);
      postResult(() -> {
        // The children are either empty or a single error node for the listing failure.
        children = (err == null) ? List.of() : List.of(new ErrorNode(LocalProcessConnection.this, err, null));
        loaded = true;
        processes = jvmList;
      });
    }
  } // LocalProcessLister
}
