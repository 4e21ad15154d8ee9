/*
 * Lists local JVMs through the Java Attach API and attaches the profiler agent to a chosen
 * process. The inner refresher's fetch enumerates JVMs and turns an unavailable attach API,
 * inaccessible shared memory or an enumeration timeout into error nodes. It then posts the
 * processes, the error nodes and the loaded flag together. attachToProcess first checks that the
 * attach classes exist, then attaches in a background task. If the attach fails, it shows an
 * error. If it succeeds, it expires the listing and connects to the process.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.AttachHelper;
import com.alvero.attach.JvmLister;
import com.alvero.attach.JvmListing;
import com.alvero.attach.ProcessInfo2;
import com.alvero.connection.AgentSession;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionResources;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists local running processes using the Java Attach API. Requires a full JDK or a JRE with "jdk.attach" module.
 */
final class AttachApiConnection extends LocalApplicationsNode {
  /**
   * The one refresher returned by getRefresher and expired after a successful attach, so the list
   * being shown and the list being refreshed are the same object.
   */
  @NotNull private final Refresher processLister = new AttachProcessLister();

  public AttachApiConnection(@NotNull final AppsPanel ctx) {
    super(ctx);
    Preconditions2.check(true);
  } // AttachApiConnection

  @Override
  @NotNull
  Refresher getRefresher() {
    return processLister;
  } // getProcessLister

  @Override
  protected void attachToProcess(@NotNull final ProcessInfo2 info, @Nullable2 final String options) {
    // Checked on the calling thread before any task starts, so missing attach classes fail at once
    // with a SnapshotException.
    if (!JvmLister.isAvailable()) {
      throw new SnapshotException("Attach functionality is not available because Java attach classes are missing." +
          "\n\nPlease run the profiler UI on the bundled JRE\nor on a full JDK or on a JRE with \"jdk.attach\" module.");
    }

    final int pid = info.pid;
    Logger2.info("Attaching agent to: PID=" + pid + ' ' + info.getAppName());

    new BackgroundTask("Connecting to Application...", 1,
        (AnalysisProgress progress) -> {
          progress.setText("Attaching profiler agent...");
          progress.setIndeterminate(true);

          // Cancellation is checked only between steps, so a cancel requested while the attach
          // call runs takes effect after that call returns.
          progress.checkCanceled();
          AgentSession session = AttachHelper.attach(pid, options, null, null, true);
          progress.checkCanceled();
          // On failure, the error is shown and the task returns without expiring the listing or
          // connecting.
          if (session.isFailed()) {
            showAttachError(":\n\n" + session.getErrorMessage(), ActionResources.attach);
            return;
          }

          // Expiring the cached listing makes the next refresh enumerate processes again instead
          // of keeping the state from before the attach.
          processLister.expire();
          progress.checkCanceled();
          connectToProcess(progress, pid);
        }); // new BackgroundTask
  } // attachAgent

  private final class AttachProcessLister extends Refresher {
    @Override
    protected int getRefreshInterval() {
      return 1;
    } // getRefreshInterval

    @Override
    synchronized void fetch() {
      JvmListing listing = new JvmLister();
      final List<ProcessInfo2> jvmList = listing.listJvms(null);
      // Each problem becomes an error child node; when nothing goes wrong, the list stays empty
      // and no error nodes appear.
      final List<ErrorNode> problems = new ArrayList<ErrorNode>();

      // The listing above is taken before this check, so an unavailable API adds this explanatory
      // node next to whatever listJvms returned.
      if (!JvmLister.isAvailable()) {
        Exception cause = new Exception("Cannot enumerate running JVMs: Java attach API unavailable");
        problems.add(new ErrorNode(AttachApiConnection.this, cause, new LabeledAction("Hint", () -> {
          Dialogs.showInformationMessage("To solve the problem, please run the profiler UI on the bundled JRE" +
              "\nor on a full JDK or on a JRE with \"jdk.attach\" module.");
        })));
      }

      if (listing.isSharedMemoryInaccessible()) {
        Exception cause = new Exception("Cannot detect loaded agents: shared memory inaccessible");
        problems.add(new ErrorNode(AttachApiConnection.this, cause, null));
      }

      if (listing.isTimedOut()) {
        Exception cause = new Exception("Timeout expired while enumerating running JVMs");
        problems.add(new ErrorNode(AttachApiConnection.this, cause, new LabeledAction("Hint", () -> {
          Dialogs.showInformationMessage("Java attach API was unable to complete Java process enumeration in time.\n\n" +
              "The possible reason is that the temporary directory contains a huge number of files.\n" +
              "Please clean up the directory if necessary.");
        })));
      }

      updateSamples(jvmList);
      // The three fields are assigned together inside the posted runnable, so children, loaded and
      // processes always come from the same fetch.
      postResult(() -> {
        children = problems;
        loaded = true;
        processes = jvmList;
      });
    } // fetch
  } // AttachProcessLister
}
