/*
 * Wizard step that collects a repository name and location, creates the repository and writes the
 * instructions chosen earlier. isSkippable must run before validate: it generates a random
 * repository string and proposes a subdirectory with that name under the default repositories
 * directory. validate then checks the input and asks before reusing an existing repository. After
 * that it creates the directory, stores metadata, registers the repository with the main
 * controller and calls the entry's instruction writer.
 */
package com.alvero.youmonitor.setup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.i.remote.LocalRepository;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.sharing.RepositoryMetaStore;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTextField;

final class RepositorySetupStep extends AbstractWizardStep<SetupState> {
  @NotNull
  private final AppComponent context;
  @NotNull
  private final JTextField nameField;
  @NotNull
  private final ShortcutInputPanel locationField;
  @NotNull
  private final JComponent panel;
  /**
   * Set by isSkippable. validate requires it and throws while it is still null.
   */
  @Nullable
  private String generatedName;

  protected RepositorySetupStep(@NotNull AppComponent context) {
    this.context = context;

    GridBuilder gb = new GridBuilder(1);

    {
      gb.addComponent(SwingUtils2.createMediumLabel("Repository setup")).setGridHeight(1);
    }
    {
      SwingUtils2.addCheckGroup(gb, null, new String[]{
          "Repository designates the directory that will contain build monitoring results."
      });
    }
    {
      gb.addText("Name:").insets.top = DpiScale.scaleToCellWidth(1);
      nameField = new JTextField();
      gb.addStretched(nameField).insets.top = DpiScale.scaleToCellWidth(0.2);
    }
    {
      gb.addText("Location:").insets.top = DpiScale.scaleToCellWidth(1);
      locationField = new ShortcutInputPanel();
      // Placeholder only. isSkippable replaces it with a generated subdirectory.
      locationField.setText(ProfilingSession.REPOSITORIES_DIR.getAbsolutePath());
      // The browse button opens a directory-only chooser and copies the chosen absolute path into
      // the field; if the user cancels, the text is unchanged.
      locationField.button.addActionListener(e -> {
        FileChooserDialog fc = new FileChooserDialog(
            FileChooserDialog.ChooserMode.YM_REPOSITORY_DIR,
            context.getPreferences(),
            context.getPrefStore(),
            context.getApp());

        fc.setDialogTitle("Choose Location of Repository Directory");
        fc.restrictToDirectories();

        if (fc.showApproveDialog("Choose")) {
          locationField.setText(fc.getSelectedFile().getAbsolutePath());
        }
      });
      gb.addStretched(locationField).insets.top = DpiScale.scaleToCellWidth(0.2);
    }
    gb.addVerticalSpacer().insets.top = DpiScale.scaleToCellWidth(1);

    panel = gb.createPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkippable(@NotNull SetupState data) {
    // Each call makes a fresh random string and overwrites the location field, which replaces any
    // location set earlier. The method always returns false, so this step is never skipped.
    String repoName = RepositoryMetaStore.createRandomString();

    generatedName = repoName;
    locationField.setText(new File(ProfilingSession.REPOSITORIES_DIR, repoName).getAbsolutePath());
    return false;
  }

  @Override
  @Nullable
  public String checkTransition(@NotNull SetupState data, @NotNull WizardPanel.Direction direction) {
    // Always accepts input; all checks are done in validate.
    return null;
  }

  @Override
  @Nullable
  public String validate(@NotNull SetupState data) {
    String reposName = Preconditions2.requireNonNull(generatedName);

    String baseName = SwingUtils.getTrimmedText(nameField);
    String reposPath = locationField.getInputText();
    File reposLocation = new File(reposPath);

    // The checks run in order and return the first failing message; nothing on disk changes until
    // all of them pass.
    if (baseName.isEmpty()) {
      return "Please specify repository name";
    }

    if (reposPath.isEmpty()) {
      return "Please specify repository location";
    }

    if (!FileUtils.isValidPath(reposLocation)) {
      return "Path to repository contains illegal symbols";
    }

    String absolutePath = reposLocation.getAbsolutePath();
    // The absolute path is later embedded in the agent's repository= option and in the generated
    // scripts, so it is checked for spaces here.
    if (absolutePath.indexOf(' ') != -1) {
      return "Space characters are not allowed in the repository path";
    }

    // Readable metadata marks an existing repository. Only the first button, "Use Anyway",
    // continues; the dialog's default is Cancel (index 1), and any other answer returns
    // CANCELED_BY_USER as the validation result.
    RepositoryInfo info = RepositoryMetaStore.readRepositoryMeta(reposLocation);
    if (info != null) {
      if (Dialogs.showQuestionDialog(
          "<html>The repository <code>" + FileUtils.getPresentablePath(reposLocation) + "</code> already exists."
              + "<br><br>" + "It's not recommended to mix monitoring results of different projects in one repository."
              + "<br>" + "Please consider having one project per repository.</html>",
          "Acme Java Profiler 2026.3.171",
          new String[]{
              "Use Anyway",
              "Cancel"
          },
          1
      ) != 0) {
        return "CANCELED_BY_USER";
      }
    }

    // Success is judged by the isDirectory check below, not by this call, so a path that names an
    // existing plain file is reported as not creatable.
    FileUtils.mkdirs(reposLocation);

    if (!reposLocation.isDirectory()) {
      return "Cannot create directory " + absolutePath;
    }

    // The earlier step must have stored an entry in the shared state; if it is null this throws
    // after the directory has already been created.
    RepositoryEntry entry = Preconditions2.requireNonNull(data.entry);

    // An existing repository keeps its own metadata. Only a new one gets an info built from the
    // generated string and the typed name, and the info is written back in both cases.
    if (info == null) {
      info = new RepositoryInfo(reposName, baseName);
    }

    RepositoryMetaStore.writeRepositoryMeta(reposLocation, info);
    LocalRepository repository = new LocalRepository(reposLocation, info);
    // The repository is registered before the instructions are written, so it stays registered
    // even if writing them throws.
    context.getMainController().addRepository(repository);

    // The writer receives the absolute path, not the raw typed text; returning null accepts the
    // step.
    entry.instructions.writeInstructions(absolutePath);

    return null;
  }
}
