/*
 * Lets the user pick an IDE installation directory, either typed by hand or chosen through a file
 * dialog, with the field prefilled from a per-step preference. When the wizard asks for the
 * choice, resolveDirectory checks the text in three stages: it must be non-empty, it must be an
 * existing directory, and it must hold at least one of the step's executable names. A path that
 * passes is saved back to the preference and returned as a File. Any failure throws
 * FileAccessException with a message meant for the user.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.di.AppComponent2;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PathField;
import com.alvero.ui.Position;
import com.alvero.ui.Style;
import com.alvero.ui.StateLabel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ak.filechooser.FileChooserSupport;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

class IdeDirectoryPanel extends ChoicePanel {

  /**
   * Preference keyed by "ide-integration.recent-dir." plus the step id; it is read to prefill the
   * field and written only after a directory passes validation.
   */
  @NotNull
  final PreferenceEntry recentDirSetting;
  @NotNull
  final PathField directoryField;
  @NotNull
  private final String[] executableNames;

  public IdeDirectoryPanel(@NotNull IdeDirectoryStep step) {
    super(step);

    executableNames = step.getExecutableNames();
    // At least one executable name is required, since resolveDirectory needs a file to look for.
    if (executableNames.length < 1) Checks.fail();

    directoryField = new PathField();
    // Width is fixed at 350 while the field keeps its own preferred height.
    directoryField.setPreferredSize(new Dimension(350, directoryField.getPreferredSize().height));

    final AppComponent2 appComponent = step.appComponent;
    final PreferenceStore preferences = appComponent.getRegistry();
    directoryField.browseButton.addActionListener(
        event -> {
          final FileDialogChooser myFileDialog =
              new FileDialogChooser(step.getChooserFactory(), appComponent.getThreadPool(), preferences, appComponent.getEventManager());

          myFileDialog.setTitleText("Choose " + step.getName() + " Installation Directory");
          myFileDialog.resetFilters();
          if (AgentSettings.isMac) {
            FileChooserSupport.setBundlesTraversable(myFileDialog);
          }

          // The field changes only when the dialog is confirmed; cancelling leaves the typed text
          // in place.
          if (myFileDialog.confirmOpen("Choose")) {
            final File selected = myFileDialog.getChosenFile();
            directoryField.setText(selected.getAbsolutePath());
          }
        });

    add(directoryField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL));

    recentDirSetting = new PreferenceEntry(preferences, "ide-integration.recent-dir." + step.getId());
    // Prefills the field with the last directory that passed validation for this step.
    directoryField.setText(recentDirSetting.getValue());

    add(
        ComponentUtils.createLabelFor(step.getName() + " installation directory:{d}", directoryField.textField),
        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    {
      StateLabel ide = new StateLabel();
      ide.setFont(FontDerivation.smallFont());
      ide.setStyledText("For example: " + step.getExamplePath(), Style.MUTED_TEXT);
      add(ide, new GridConstraints(0, 2, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(Dimens.scale(0.5), 0, 0, 0)));
    }

    add(new JLabel(""), new GridConstraints(0, 3, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
  }

  @NotNull
  protected File resolveDirectory() {
    String ideText = directoryField.getText();

    if (ideText.isEmpty()) {
      throw new FileAccessException("Please specify IDE installation directory");
    }

    if (!new File(ideText).isDirectory()) {
      throw new FileAccessException("The specified directory does not exist");
    }

    boolean anyExecutableFound = false;
    final ArrayList<File> tried = new ArrayList<File>();
    // Each name is tried in order and the loop stops at the first file that exists; tried collects
    // only the missing candidates before that point. With names {a, b} where only b exists, tried
    // holds a but no error is raised.
    for (final String executableName : executableNames) {
      final File file = new File(ideText, executableName).getAbsoluteFile();
      anyExecutableFound = file.exists();
      if (anyExecutableFound) {
        break;
      }
      tried.add(file);
    }

    if (!anyExecutableFound) {
      final StringBuilder msg = new StringBuilder();
      msg.append(step.getName()).append(" installation directory is invalid:\n");
      // One missing candidate gives a one-line message; two or more are listed one per indented
      // line.
      if (tried.size() == 1) {
        msg.append("IDE executable does not exist: ");
        msg.append(tried.get(0).getAbsoluteFile());
      }
      else {
        msg.append("None of possible IDE executables exists:");
        for (final File file : tried) {
          msg.append("\n  ");
          msg.append(file.getPath());
        }
      }
      throw new FileAccessException(msg.toString());
    }

    // Saved only here, after every check has passed, so an invalid path never replaces the
    // remembered one.
    this.recentDirSetting.setValue(ideText);
    return new File(ideText);
  }

  @Override
  @NotNull
  protected Object getChoice() {
    final File result = resolveDirectory();
    assert result != null;
    return result;
  }
}
