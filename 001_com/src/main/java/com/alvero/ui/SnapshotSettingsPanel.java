/*
 * A dialog for choosing the snapshot directory. The text field starts with the current AppDirs
 * directory, the button opens a chooser that selects directories only, and the secondary action
 * fills in the default directory. On OK, a non-empty path is saved through AppDirs.saveDirectory.
 */
package com.alvero.ui;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.SnapshotException;

import java.awt.BorderLayout;
import java.io.File;

public class SnapshotSettingsPanel extends BaseDialog {
  @NotNull
  private final ShortcutInputPanel directoryField;
  private static final String REVERT_LABEL = "Revert to Default";

  public SnapshotSettingsPanel(@NotNull ServiceComponent service) {
    super();
    if (service == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.directoryField = new ShortcutInputPanel();
    // The field changes only when the chooser is approved, and nothing is stored until accept().
    directoryField.button.addActionListener(e -> {
      FileChooserDialog fileChooser = new FileChooserDialog(FileChooserDialog.ChooserMode.SNAPSHOT_DIR, service.getParentComponent(), service.getPreferences(), service.getFileHistory());
      fileChooser.setDialogTitle("Choose Snapshot Directory");
      fileChooser.restrictToDirectories();
      if (fileChooser.showApproveDialog("Choose")) {
        File selectedFile = fileChooser.getSelectedFile();
        directoryField.setText(selectedFile.getAbsolutePath());
      }
    });

    add(SwingUtils2.createLabeledField("Directory where snapshots are created (<user home>" + File.separator + "Snapshots if empty):{D}", directoryField, 500), BorderLayout.CENTER);
    // AppDirs.getDirectory also creates the directory, so opening this dialog can create it on
    // disk.
    directoryField.setText(AppDirs.getDirectory().getAbsolutePath());

    setFocusComponent(directoryField.textField);

    setSecondaryActions(new AppAction[]{new AppAction() {
      {
        setName(REVERT_LABEL);
      }

      @Override
      public void perform(@NotNull ActionContext c) {
        if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Only the field text changes; the saved path is updated on OK.
        directoryField.setText(AppDirs.getDefaultDirectory().getAbsolutePath());
      }
    }});

    addOkCancelButtons();
    setHelpTopic(ActionResources.snapshotDir);
  }


  @Override
  public void accept() {
    String text = directoryField.getText();
    // An empty field throws SnapshotException, so nothing is written and super.accept() is not
    // reached.
    if (text.isEmpty()) {
      throw new SnapshotException("Please specify directory, or click \"" + REVERT_LABEL + "\"");
    }
    // Saving comes first, so a SnapshotException from a failed write keeps super.accept() from
    // running.
    AppDirs.saveDirectory(text);
    super.accept();
  }
}
