/*
 * Creates the directory chooser used to pick a repository folder, and a text field whose button
 * opens that chooser and fills in the chosen path.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.IconSet;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ae.popup.MainFrameManager;

public class RepositoryChooserFactory {


  @NotNull
  public static FileChooserDialog createChooser(@NotNull final IconSet icons,
                                                @NotNull final PreferenceStore store,
                                                @NotNull final MainFrameManager<?> frameManager) {
    final FileChooserDialog instance = new FileChooserDialog(FileChooserDialog.ChooserMode.YM_REPOSITORY_DIR, icons, store, frameManager);
    instance.setDialogTitle("Choose Repository Directory");
    // Title and directory restriction are set before the dialog is returned, so the field's button
    // and any other caller get the same setup.
    instance.restrictToDirectories();
    return instance;
  }


  @NotNull
  public static ShortcutInputPanel createChooserField(@NotNull final IconSet icons,
                                                      @NotNull final PreferenceStore store,
                                                      @NotNull final MainFrameManager<?> frameManager) {
    final ShortcutInputPanel instance = new ShortcutInputPanel();
    // Each click builds a fresh chooser; if the user cancels, the field's text stays as it was,
    // otherwise it is replaced by the selected directory's absolute path.
    instance.button.addActionListener(event -> {
      final FileChooserDialog dialog = RepositoryChooserFactory.createChooser(icons, store, frameManager);
      if (dialog.showApproveDialog("Choose")) {
        instance.setText(dialog.getSelectedFile().getAbsolutePath());
      }
    });

    return instance;
  }
}
