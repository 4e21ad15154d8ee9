/*
 * Settings page for the snapshot directory: a path field filled from Directories, a browse button
 * that opens a directory chooser, and a revert button that puts the default path back into the
 * field. ok rejects an empty field and otherwise stores the path through
 * Directories.setSnapshotDirectory before closing the page.
 */
package com.alvero.ui;

import com.alvero.di.AppComponent2;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.FileAccessException;

import java.awt.BorderLayout;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class SnapshotDirectoryPage extends OtherDialogPanel {
  private static final String REVERT_LABEL = "Revert to Default";
  @NotNull
  private final PathField directoryField;

  public SnapshotDirectoryPage(@NotNull AppComponent2 di) {
    super();
    this.directoryField = new PathField();
    this.directoryField.button.addActionListener(actionEvent -> {
      final FileDialogChooser chooser = new FileDialogChooser(
          FileDialogChooser.ChooserDirectory.SNAPSHOT_DIR,
          di.getThreadPool(),
          di.getRegistry(),
          di.getEventManager()
      );
      chooser.setTitleText("Choose Snapshot Directory");
      chooser.resetFilters();
      // Cancelling the chooser leaves the field unchanged.
      if (!chooser.confirmOpen("Choose")) return;
      this.directoryField.setText(chooser.getChosenFile().getAbsolutePath());
    });
    String prefix = "Directory where snapshots are created (<user home>" + File.separator + "Snapshots if empty):{D}";
    add(SwingUtils.createLabeledField(prefix, this.directoryField, 500), BorderLayout.CENTER);
    // Reading the current directory also creates it if it does not exist.
    this.directoryField.setText(Directories.getSnapshotDirectory().getAbsolutePath());
    setFocusComponent(this.directoryField.textField);
    setExtraButtons(new MenuAction() {
      {
        setText(REVERT_LABEL);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
        // Revert only fills in the field; nothing is stored until ok.
        directoryField.setText(Directories.getDefaultSnapshotDirectory().getAbsolutePath());
      }
    });
    setDefaultButtons();
    setHelpAction(ActionKind.SNAPSHOT_DIR);
  }

  @Override
  public void ok() {
    final String path = this.directoryField.getText();
    if (path.isEmpty()) {
      // Thrown before setSnapshotDirectory is called, so an empty path is never written to the
      // settings file.
      throw new FileAccessException("Please specify directory, or click \"" + REVERT_LABEL + "\"");
    }
    Directories.setSnapshotDirectory(path);
    super.ok();
  }
}
