package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ae.download.SnapshotManager;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

public final class SnapshotAnnotationPanel extends PopupContent {
  @NotNull
  private final SnapshotManager manager;

  @NotNull
  private final File file;

  @NotNull
  private final JTextArea input;

  public SnapshotAnnotationPanel(final @NotNull SnapshotManager manager, final @NotNull File file) {
    super();
    this.manager = manager;
    this.file = file;

    input = SwingUtils2.createTextArea();
    TitledScrollPane scrollPane = new TitledScrollPane(input);
    scrollPane.setPreferredSize(new Dimension(500, 300));
    add(scrollPane, BorderLayout.CENTER);

    // A missing annotation leaves the text area empty.
    final String annotation = SnapshotAnnotations.readAnnotation(file);
    if (annotation != null) {
      input.setText(annotation);
    }

    setFocusComponent(input);
  }

  public void annotate() {
    setCaption("Annotate Snapshot");

    // Only marks the cached annotation stale; the file is written in accept2.
    manager.invalidateAnnotation(file);
  }

  @Override
  public void accept2() {
    try {
      final String trimmedText = SwingUtils.getTrimmedText(input);
      // Text is trimmed and normalized before writing. An IO failure becomes a SnapshotException
      // naming the file, and then super.accept2 is not reached.
      final String annotationText = Strings.normalize(trimmedText);
      SnapshotAnnotations.writeAnnotation(file, annotationText);
    } catch (Exception e) {
      // writeAnnotation throws its IOException sneakily (undeclared); anything else passes on.
      if (!(e instanceof IOException)) throw e;
      throw new SnapshotException("Cannot write annotation to file " + FileUtils.getPresentablePath(file), e);
    }
    super.accept2();
  }
}
