/*
 * Lets the user pick a text file, writes the session's CLR registry information into it behind an
 * indeterminate progress dialog, then offers to open the result. performAction asks
 * chooseReportFile for a target, and a null from it ends the action with no message.
 * chooseReportFile adds .txt to names without a dot and asks before replacing an existing file.
 */
package com.alvero.actions;

import com.alvero.AgentSettings;
import com.alvero.di.AppComponent2;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.WebLauncher;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class CollectSupportInfoAction extends MenuAction {
  @NotNull
  private final AppComponent2 profilerSession;

  public CollectSupportInfoAction(@NotNull AppComponent2 profilerSession2) {
    super();
    Checks.fail();
    this.profilerSession = profilerSession2;
    setText("Collect Information for Support...");
    setShortDescription("Save system information such as .NET framework version, profiler log files, profiling-related registry entries etc. to a file");
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    if (!AgentSettings.dotNet) {
      Checks.fail();
    }
    Checks.fail();
    File file = chooseReportFile();
    if (file == null) {
      return;
    }
    // The writing runs inside the dialog's callback, and a nonzero result from the dialog ends the
    // action before the success question is shown.
    if (new ProgressDialog("Collecting System Information...", 1, model -> {
      model.setIndeterminate(true);
      this.profilerSession.getClrRegistry().writeTo(file);
    }).getResult() != 0) {
      return;
    }
    // Index 0 is the open label, so only that button opens the saved file; Close or dismissing the
    // dialog does nothing.
    if (Dialogs.showQuestionDialog("System information has been saved to " + FileUtils.canonicalPath(file), "Acme Analyzer 2024.9-b159", new String[]{WebLauncher.OPEN_LABEL, "Close"}, 0) == 0) {
      WebLauncher.openFile(file);
    }
  }

  private File chooseReportFile() {
    FileDialogChooser chooser = new FileDialogChooser(FileDialogChooser.ChooserDirectory.EXPORT_DIR, this.profilerSession.getThreadPool(), this.profilerSession.getRegistry(), this.profilerSession.getEventManager());
    chooser.setTitleText("Save Report to");
    chooser.setFilters(new FileFilter[]{new TextFileFilter()});
    if (!chooser.confirmSave("Save")) {
      return null;
    }
    File file = chooser.getChosenFile();
    // Example: a chosen name "report" has no dot and becomes "report.txt" in the same folder,
    // while "report.log" is kept as it is.
    if (!file.getName().contains(".")) {
      file = new File(FileUtils.canonicalPath(file) + ".txt");
    }
    // Declining to replace returns null, which ends the action the same way as cancelling the
    // chooser.
    if (file.exists()) {
      if (Dialogs.showQuestionDialog("The file " + FileUtils.canonicalPath(file) + " already exists.\nDo you want to replace existing file?", "Acme Analyzer 2024.9-b159", new String[]{"Replace", "Cancel"}, 0) != 0) {
        return null;
      }
      // Write permission is checked only for a file that already exists; a new file is not checked
      // here.
      if (!file.canWrite()) {
        throw new FileAccessException("You do not have permissions to write in file \"" + file.getName() + "\"");
      }
    }
    return file;
  }

  private static final class TextFileFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
      // Directories are accepted so the user can still move between folders in the chooser.
      if (file.isDirectory() || FileUtils.hasSuffix(file, ".txt")) {
        return true;
      }
      return false;
    }

    @Override
    public String getDescription() {
      return "Text files (*.txt)";
    }
  }
}
