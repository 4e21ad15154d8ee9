package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;

import java.awt.event.ItemEvent;

import javax.swing.JRadioButton;

/**
 * The capture options of each snapshot format, one card per format. Performance and memory
 * snapshots also take an annotation, which is stored in the snapshot file; HPROF and JFR files
 * only take a file name. A bound radio button switches to its format's page.
 */
final class CaptureFormatOptions extends PageSwitcher {
  /**
   * true for the formats that take an annotation, and false for HPROF and JFR.
   */
  @NotNull final CaptureOptionsPanel performanceOptions = new CaptureOptionsPanel(true);
  @NotNull final CaptureOptionsPanel memoryOptions = new CaptureOptionsPanel(true);
  @NotNull final CaptureOptionsPanel hprofOptions = new CaptureOptionsPanel(false);
  @NotNull final CaptureOptionsPanel jfrOptions = new CaptureOptionsPanel(false);

  CaptureFormatOptions(@NotNull final IconSet icons) {
    // Cards are keyed by format. Each format has its own panel instance, so input typed for one
    // format stays with that format.
    addCardComponent(SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE, performanceOptions);
    addCardComponent(SnapshotFormat.SNAPSHOT_FORMAT_MEMORY, memoryOptions);
    addCardComponent(SnapshotFormat.SNAPSHOT_FORMAT_HPROF, hprofOptions);
    addCardComponent(SnapshotFormat.SNAPSHOT_FORMAT_JFR, jfrOptions);
  }

  /**
   * Only SELECTED events switch the page, so the deselect event of the previous button does not
   * flip it back.
   */
  void bindButton(@NotNull final JRadioButton button, @NotNull final SnapshotFormat format) {
    button.addItemListener(event -> {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        showInstantly(format);
      }
    });
  }
}
