/*
 * Toggles self-profiling of the running application across two invocations. The controller field
 * holds the state. When it is null, perform connects to its own process, starts CPU profiling and
 * shows a five-second notice. When it is non-null, the next perform captures a performance
 * snapshot, stops profiling and offers to open the saved file.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.api.controller.v3.CaptureSnapshotOptions;
import com.alvero.api.controller.v3.Controller;
import com.alvero.api.controller.v3.CpuProfilingOptions;
import com.alvero.api.controller.v3.SnapshotType;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;

import java.io.File;

public final class SelfProfileAction extends AppAction {

  @NotNull
  private final ServiceComponent session;

  /**
   * Set by the first perform and cleared by the second, so whether it is null decides which half
   * of the toggle runs.
   */
  @Nullable2
  private Controller controller;

  public SelfProfileAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("(Internal) Self-profile");
    setAcceleratorFromText("F10");
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    if (controller == null) {
      try {
        // Connects with a 1000 ms timeout; any failure is reported as a SnapshotException whose
        // message says the agent is not running.
        controller = Controller.newBuilder().connectTimeout(1000).self().build();
      } catch (Exception e) {
        throw new SnapshotException("Can't self-profile: the profiler is not running with the agent");
      }
      try {
        controller.startCpuProfiling(new CpuProfilingOptions());
      } catch (Exception e) {
        throw new SnapshotException("Can't start self-profiling", e);
      }
      ToastModel message = new ToastModel(Severity.INFO);
      message.setHtmlMessage("<b>Self-profiling started</b>. Profiling is in progress...\nTo finish it, invoke the action again.");
      message.setDuration(5000);
      session.getDispatcher().show(message);
    } else {
      String path;
      try {
        path = controller.captureSnapshot(new CaptureSnapshotOptions().setType(SnapshotType.PERFORMANCE));
        controller.stopCpuProfiling();
      } catch (Exception e) {
        throw new SnapshotException("Can't stop self-profiling", e);
      } finally {
        // Cleared in finally, so a failed capture or stop still puts the toggle back in its
        // starting state for the next invocation.
        controller = null;
      }
      File snapshotFile = new File(path);
      final int choice = Dialogs.showQuestionDialog("Snapshot was saved to " + FileUtils.getPresentablePath(snapshotFile) + ".\nDo you want to open it?",
          "Acme Analyzer 2026.3.171",
          new String[]{"Open", "Don't Open"}, 0);
      // Choice 0 is the Open button; any other answer leaves the snapshot file unopened.
      if (choice == 0) {
        OpenSnapshotAction.openSnapshot(session, snapshotFile);
      }
    }
  }

}
