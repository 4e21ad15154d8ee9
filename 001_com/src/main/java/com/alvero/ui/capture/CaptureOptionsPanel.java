/*
 * Builds the panel of options shown before a snapshot capture and copies its values into a capture
 * request. The file name field gets a non-focusable button whose context menu inserts macros into
 * that field's text. The annotation row is added only when the constructor is told that profiling
 * has started. applyTo should be called once the user has finished editing, because it reads the
 * current text of both fields.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MacroActions;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.ContextMenu;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

final class CaptureOptionsPanel extends JPanel {
  @NotNull private final LabeledTextField fileNameField = new LabeledTextField("File name", 24);
  @NotNull private final LabeledTextField annotationField;

  public CaptureOptionsPanel(boolean started) {
    super(new BorderLayout());

    fileNameField.setHint("Invalid file name characters will be replaced with '-'. Leave empty to use the default.\n");
    ActionGroup actions = MacroActions.createInsertActions(fileNameField.textField);
    JButton button = SwingUtils.createPushButton("Insert macro...");
    button.setFocusable(false);
    // The menu opens directly under the button, offset by the button's height. Because the button
    // is not focusable, clicking it leaves keyboard focus in the file name text field.
    button.addActionListener(e -> new ContextMenu(actions, button).show(button, 0, button.getHeight()));
    fileNameField.addTrailingComponent(button);

    annotationField = new LabeledTextField("Annotation", 32);
    annotationField.setHint("Free-form description stored in the snapshot file. Can be edited after capture.\n");

    GridBuilder gridBuilder = new GridBuilder();
    gridBuilder.addRow(fileNameField);

    // The annotation field is always created, but its row, with a top gap of 1.5 scaled units, is
    // added only when started is true.
    if (started) {
      gridBuilder
          .addRow(annotationField).withTopGap(DpiScale.scale(1.5));
    }

    add(gridBuilder.build());
  }

  /**
   * Both values are copied whether or not the annotation row was shown.
   */
  void applyTo(@NotNull CaptureSnapshotRequest.Builder builder) {
    builder.setOptionalFileName(fileNameField.getValue());
    builder.setAnnotation(annotationField.getValue());
  }
}
