/*
 * Shows an editable text area holding the annotation stored for one snapshot file and writes the
 * edited text back when the dialog is confirmed. The constructor loads any existing annotation,
 * annotate opens the dialog and then asks the snapshot store to refresh that file, and onOk
 * persists the text before handing off to the base dialog.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.ui.components.ScrollPanel;
import com.alvero.snapshots.SnapshotStore;
import com.alvero.support.FileUtils;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.NumberParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

public final class AnnotationPanel extends DialogPanel {

  @NotNull
  private final SnapshotStore snapshotManager;
  @NotNull
  private final File snapshotFile;
  @NotNull
  private final JTextArea annotationArea;

  public AnnotationPanel(@NotNull SnapshotStore snapshotManager, @NotNull File snapshotFile) {
    super();
    this.snapshotManager = snapshotManager;
    this.snapshotFile = snapshotFile;
    annotationArea = UiFactory.createTextArea();
    ScrollPanel scroller = new ScrollPanel(annotationArea);
    scroller.setPreferredSize(new Dimension(500, 300));
    add(scroller, BorderLayout.CENTER);

    // A null result leaves the text area empty; any non-null text, including an empty string, is
    // copied in as is.
    String oldText = SnapshotAnnotations.readAnnotation(snapshotFile);

    if (oldText != null) {
      annotationArea.setText(oldText);
    }

    setFocusComponent(annotationArea);
  }

  /**
   * refresh is called once showDialog returns, whatever button closed the dialog, so the store
   * rereads the file even when nothing was written.
   */
  public void annotate() {
    showDialog("Annotate Snapshot");
    snapshotManager.refresh(snapshotFile);
  }

  @Override
  public void onOk() {
    try {
      String annotation = SwingUtils.getText(annotationArea);
      // The text is passed through NumberParser.normalize before writing; an IOException is
      // rethrown as IdeConnectionException with the display path, and in that case super.onOk is
      // never reached.
      SnapshotAnnotations.writeAnnotation(snapshotFile, NumberParser.normalize(annotation));
    } catch (IOException e) {
      throw new IdeConnectionException("Cannot write annotation to file " + FileUtils.toDisplayPath(snapshotFile), e);
    }
    super.onOk();
  }
}
