/*
 * Toolbar action that captures a snapshot of the profiled application in one of four formats. The
 * format is picked on an options panel made by the component factory, and that panel is handed to
 * captureSnapshot. captureSnapshot fills a request from the selected format's settings and runs
 * performCapture through executeWithProgress. It then hands the resulting path to a
 * SnapshotHandler. Performance snapshots are written on this side from session data, and the other
 * formats come from the agent through the controller. Each panel installs refreshListener, which
 * onRefresh runs to lock the choice to Performance when the controller allows only that format.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.MappingSource;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.heapdump.phd.SnapshotWriter;
import com.alvero.support.Strings;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VerticalSeparator;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class CaptureSnapshotAction extends PanelAction {
  /**
   * Set by the most recently built options panel. While it is null, onRefresh only re-enables the
   * action.
   */
  @Nullable
  private Runnable refreshListener;

  CaptureSnapshotAction(final @NotNull ProfilingPanel panel) {
    super(panel, "Capture snapshot", ActionResources.snapshots);
    setIcon(getSettings().performanceSnapshot);
    setComponentFactory(CaptureOptionsPanel::new, this::captureSnapshot);
  }

  @Override
  public void onRefresh(final @NotNull ActionContext context) {
    setEnabled(true);
    if (refreshListener != null) {
      refreshListener.run();
    }
  }

  /**
   * HPROF, memory and JFR are tested in that order, and any other state falls to the performance
   * branch. In each branch only the selected format's options object fills the builder.
   */
  private void captureSnapshot(final @NotNull CaptureSnapshotAction.CaptureOptionsPanel optionsPanel) {
    final ProfilingSession session = panel.getSession().getProfilingSession();
    final MappingSource mapping = session.getConfig().getMappingSource();
    final CaptureSnapshotRequest.Builder builder = CaptureSnapshotRequest.newBuilder();
    if (optionsPanel.hprofButton.isSelected()) {
      builder.setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_HPROF);
      optionsPanel.formatSettings.hprofOptions.applyTo(builder);
    } else if (optionsPanel.memoryButton.isSelected()) {
      builder.setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_MEMORY);
      optionsPanel.formatSettings.memoryOptions.applyTo(builder);
    } else if (optionsPanel.jfrButton.isSelected()) {
      builder.setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_JFR);
      optionsPanel.formatSettings.jfrOptions.applyTo(builder);
    } else {
      builder.setSnapshotFormat(SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE);
      optionsPanel.formatSettings.performanceOptions.applyTo(builder);
    }
    // The request is built inside the task, after the format options were applied above. A null
    // path means there is nothing to open, so the method stops there.
    final String path =
        new AgentCommandRunner(controller)
            .executeWithProgress(
                (statusListener, progress) -> {
                  statusListener.setTitle("Capturing Snapshot...");
                  return performCapture(session, builder.build());
                });
    if (path == null) {
      return;
    }
    final SnapshotHandler snapshotHandler =
        new SnapshotHandler(panel.getContext(), controller, mapping);
    final SnapshotFormat format = builder.getSnapshotFormat();
    // Performance snapshots are written by performCapture on this side, so their path is opened as
    // a File, as is any path from a local controller. Other formats from a remote controller go to
    // onSnapshotReceived as a path string.
    if (format == SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE || controller.isLocal()) {
      final File file = new File(path);
      snapshotHandler.onSnapshotSaved(file);
    } else {
      snapshotHandler.onSnapshotReceived(path);
    }
  }

  @Asserted
  private @NotNull String performCapture(
      final @NotNull ProfilingSession session, final @NotNull CaptureSnapshotRequest request) {
    // Asserted because this runs inside the task given to executeWithProgress and calls the
    // controller.
    Preconditions2.assertNotOnEventThread();
    if (request.getSnapshotFormat() != SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE) {
      return controller.captureSnapshot(request);
    } else {
      // Performance snapshots are written on this side from the agent's data
      final GetAgentInfoResponse agentInfo = controller.getAgentInfo();
      // Every header field except the creation time comes from the agent's info. The creation time
      // is this machine's clock at the moment of capture.
      final SnapshotHeaderProto header =
          SnapshotHeaderProto.newBuilder()
              .setAnnotation(request.getAnnotation())
              .setAppName(agentInfo.getAppName())
              .setCreationTimeMs(System.currentTimeMillis())
              .setGuid(agentInfo.getGuid())
              .setPlatform(agentInfo.getPlatform())
              .setSessionSearchId(agentInfo.getSessionSearchId())
              .build();
      // When the request carries no file name, the agent's snapshot name format is used instead.
      final java.io.File file =
          SnapshotWriter.createSnapshot(
              session,
              Strings.defaultIfEmpty(request.getOptionalFileName(), agentInfo.getSnapshotNameFormat()),
              header,
              agentInfo.getPid());
      return file.getAbsolutePath();
    }
  }

  /**
   * Holds one radio button per format, all in one ButtonGroup, beside a vertical separator and the
   * per-format settings panel.
   */
  private final class CaptureOptionsPanel extends JPanel {
    private final @NotNull JRadioButton performanceButton;
    private final @NotNull JRadioButton memoryButton;
    private final @NotNull JRadioButton hprofButton;
    private final @NotNull JRadioButton jfrButton;
    private final @NotNull CaptureFormatOptions formatSettings;

    CaptureOptionsPanel() {
      super(new GridBagLayout());
      final IconSet icons = getSettings();
      final ButtonGroup group = new ButtonGroup();
      // Must be created before the buttons, because createFormatButton binds each button to it.
      formatSettings = new CaptureFormatOptions(icons);
      performanceButton =
          createFormatButton("Performance", SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE, group, icons.performanceSnapshot);
      memoryButton = createFormatButton("Memory", SnapshotFormat.SNAPSHOT_FORMAT_MEMORY, group, icons.memorySnapshot);
      hprofButton = createFormatButton("HPROF", SnapshotFormat.SNAPSHOT_FORMAT_HPROF, group, icons.memorySnapshot);
      jfrButton = createFormatButton("JFR", SnapshotFormat.SNAPSHOT_FORMAT_JFR, group, icons.jfrSnapshot);
      // Performance is the default selection, which matches the fallback branch in
      // captureSnapshot.
      performanceButton.setSelected(true);
      // Overwrites the action's listener, so a refresh only affects the newest panel. When the
      // controller is limited to performance snapshots, the other three buttons are disabled;
      // nothing here re-enables them.
      refreshListener =
          () -> {
            if (controller.isLimitedToPerformanceSnapshots()) {
              performanceButton.setSelected(true);
              memoryButton.setEnabled(false);
              hprofButton.setEnabled(false);
              jfrButton.setEnabled(false);
            }
          };
      final GridBuilder formatGrid = new GridBuilder();
      formatGrid.addStretched(performanceButton).withGap(DpiScale.scaleToCellWidth(1.0));
      formatGrid.addStretched(memoryButton).withGap(DpiScale.scaleToCellWidth(1.0));
      formatGrid.addStretched(hprofButton).withGap(DpiScale.scaleToCellWidth(1.0));
      formatGrid.addStretched(jfrButton).withGap(DpiScale.scaleToCellWidth(1.0));
      formatGrid.addVerticalSpacer();
      add(
          formatGrid.createPanel(),
          new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.VERTICAL,
              new Insets(0, 0, 0, DpiScale.scaleToCellWidth(1.0))));
      add(new VerticalSeparator(), new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.VERTICAL));
      add(formatSettings,
          new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.VERTICAL,
              new Insets(0, DpiScale.scaleToCellWidth(1.0), 0, 0)));
    }

    /**
     * Binds the button to its format's settings and adds it to the shared group. On selection it
     * switches the action's icon to the format's icon, and HPROF reuses the memory icon.
     */
    @NotNull
    JRadioButton createFormatButton(
        final @NotNull String label,
        final @NotNull SnapshotFormat format,
        final @NotNull ButtonGroup group,
        final @NotNull Icon icon) {
      final JRadioButton result = SwingUtils.createRadioButton(label);
      formatSettings.bindButton(result, format);
      group.add(result);
      result.addItemListener(
          event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
              CaptureSnapshotAction.this.setIcon(icon);
            }
          });
      return result;
    }
  }
}
