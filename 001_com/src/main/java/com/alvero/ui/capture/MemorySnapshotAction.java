package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.config.MappingSource;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.ui.ActionResources;

import java.io.File;

import javax.swing.JLabel;

/**
 * Has the agent capture a memory snapshot, then opens it (local agent) or offers it for download.
 */
final class MemorySnapshotAction extends PanelAction {

  MemorySnapshotAction(@NotNull ProfilingPanel panel) {
    super(panel, "Capture memory snapshot", ActionResources.memorySnapshot);
    setIcon(getSettings().memorySnapshot);
    setComponentFactory(() -> new JLabel("Capture a snapshot of the heap: objects, references and sizes."), this::captureSnapshot);
  }

  private void captureSnapshot() {
    // The mapping is read before the capture, so the handler uses the configuration as it was when
    // the capture started.
    MappingSource mapping = panel.getSession().getProfilingSession().getConfig().getMappingSource();
    CaptureSnapshotRequest request =
        CaptureSnapshotRequest.newBuilder().setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_MEMORY).build();
    // The progress title is set inside the task, so it shows while captureSnapshot runs.
    String path = new AgentCommandRunner(controller).executeWithProgress((statusListener, progress) -> {
      statusListener.setTitle("Capturing Memory Snapshot...");
      return controller.captureSnapshot(request);
    });
    // A null path means no snapshot was reported, so there is nothing to open.
    if (path == null) {
      return;
    }
    // The handler is created only after a path came back.
    SnapshotHandler snapshotHandler = new SnapshotHandler(panel.getContext(), controller, mapping);
    // The agent writes the file: it is a local file only when the agent runs on this machine.
    if (controller.isLocal()) {
      snapshotHandler.onSnapshotSaved(new File(path));
    } else {
      snapshotHandler.onSnapshotReceived(path);
    }
  }
}
