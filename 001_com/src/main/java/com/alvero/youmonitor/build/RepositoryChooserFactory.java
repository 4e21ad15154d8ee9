/*
 * Static helpers for picking a repository directory. showDirectoryChooser configures a
 * FileDialogChooser for the repository-directory preset but does not open it, and
 * createDirectoryField wires such a chooser to a PathField's button. Callers of
 * showDirectoryChooser open the dialog themselves, as the button listener does through
 * confirmOpen.
 */
package com.alvero.youmonitor.build;

import com.alvero.registry.PreferenceStore;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.IconSet;
import com.alvero.ui.PathField;
import com.alvero.ui.frame.ColumnSpec;

import org.jetbrains.annotations.NotNull;

public class RepositoryChooserFactory {

  public static @NotNull FileDialogChooser showDirectoryChooser(final @NotNull IconSet iconSet,
                                                                final @NotNull PreferenceStore preferences,
                                                                final @NotNull ColumnSpec<?> frameSource) {
    //---- arguments ----
    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (preferences == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (frameSource == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    //---- body ----
    final FileDialogChooser chooser = new FileDialogChooser(
        FileDialogChooser.ChooserDirectory.YM_REPOSITORY_DIR,
        iconSet,
        preferences,
        frameSource);
    chooser.setTitleText("Choose Repository Directory");
    chooser.resetFilters();
    return chooser;
  }

  /**
   * The three arguments are checked once here and then reused by every later button click.
   */
  public static @NotNull PathField createDirectoryField(final @NotNull IconSet iconSet,
                                                        final @NotNull PreferenceStore preferences,
                                                        final @NotNull ColumnSpec<?> frameSource) {
    //---- arguments ----
    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (preferences == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (frameSource == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    //---- body ----
    final PathField pathField = new PathField();
    // A fresh chooser is built on every click from the arguments captured here, so no chooser
    // state carries over between clicks.
    pathField.button.addActionListener(event -> {
      final FileDialogChooser chooser = showDirectoryChooser(iconSet, preferences, frameSource);
      // The field text changes only when the dialog is confirmed; cancelling leaves it as it was.
      if (chooser.confirmOpen("Choose")) {
        pathField.setText(chooser.getChosenFile().getAbsolutePath());
      }
    });
    return pathField;
  }
}
