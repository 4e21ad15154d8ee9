package com.alvero.installer;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ag.log.Logger2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Base for one IDE's plugin installer. UserChoice is the type of value that the choice panel
 * produces and createRunnable consumes.
 */
abstract class Plugin<UserChoice> {
  /** Display name of the IDE followed by its version range. */
  @NotNull
  final String getDisplayName() {
    IdeType ide = getIde();
    return ide.displayName + ' ' + ide.versionRange;
  }

  /** Display name of the IDE. */
  @NotNull
  final String getName() {
    return getIde().displayName;
  }

  @NotNull
  abstract IdeType getIde();

  /** Display name of the IDE with spaces replaced by underscores. */
  @NotNull
  public final String getFileSafeName() {
    // Only spaces are replaced. For example, "My IDE" becomes "My_IDE", and other characters are
    // kept.
    return getIde().displayName.replace(' ', '_');
  }

  @NotNull
  public abstract Page<UserChoice> createPage();

  /** Page ids, preference keys: the file-safe name. */
  @NotNull
  public final String getId() {
    // Ids double as preference keys, so changing an IDE's display name changes its key.
    return getFileSafeName();
  }

  @NotNull
  final String getShortName() {
    return getName();
  }

  @NotNull
  final String getFullName() {
    return getDisplayName();
  }

  @NotNull
  IdeType getType() {
    return getIde();
  }

  /** The install action for the page's result; subclasses override this, prepareInstall or createInstallTask. */
  @NotNull
  Runnable createRunnable(@Nullable2 UserChoice selectedFolder) {
    // The default chain ends in createInstallTask, which throws UnsupportedOperationException
    // unless some link is overridden.
    return prepareInstall(selectedFolder);
  }

  @NotNull
  Runnable prepareInstall(@Nullable2 UserChoice choice) {
    return createInstallTask(choice);
  }

  @NotNull
  public Runnable createInstallTask(@Nullable2 Object choice) {
    // The parameter is Object, not UserChoice, so an override must cast the choice.
    throw new UnsupportedOperationException(getClass().getName() + " builds no install action");
  }

  @Override
  @NotNull
  public final String toString() {
    return getDisplayName();
  }

  /**
   * An empty list means nothing was installed, so it is reported as an error rather than as an
   * empty success.
   */
  final void showResult(@NotNull ArrayList<File> result) {
    if (result.isEmpty()) {
      Dialogs.showErrorMessage(
          getName() + " plugin was not installed:\n"
              + "no target directory found.\n\n"
              + "Please ensure that " + getName() + " is properly installed and configured.");
    } else {
      // Each entry is shown by its absolute path on its own line. A directory added twice is
      // listed twice.
      Dialogs.showInformationMessage(
          getName() + " plugin has been installed to:\n\n" +
              Strings.join(
                  result.stream()
                      .map(File::getAbsolutePath)
                      .toArray(String[]::new),
                  "\n", false));
    }
  }

  /**
   * Copies src into targetDir under the same file name, creating the directory first. On success
   * targetDir itself, not the copied file, is added to result. On failure the error is logged and
   * rethrown as a SnapshotException, and result is left unchanged.
   */
  static void copyFile(@NotNull File src, @NotNull File targetDir, @NotNull ArrayList<File> result) {
    // The directory is created before the copy and is left in place if the copy fails.
    FileUtils.mkdirs(targetDir);
    try {
      FileUtils.copyFile(src, new File(targetDir, src.getName()));
    } catch (IOException e) {
      final String SHORT_ERROR_MESSAGE =
          "Cannot copy \"" + FileUtils.getPresentablePath(src) + "\"\n" +
              "to directory \"" + FileUtils.getPresentablePath(targetDir) + '\"';
      Logger2.info("IDE plugin: copying failed: "
          + FileUtils.getPresentablePath(src) + " -> " + FileUtils.getPresentablePath(targetDir), e);
      throw new SnapshotException(SHORT_ERROR_MESSAGE, e);
    }
    Logger2.info("IDE plugin: copied: " + FileUtils.getPresentablePath(src) + " -> "
        + FileUtils.getPresentablePath(targetDir));
    // This is reached only after a successful copy, so result never holds a failed target.
    result.add(targetDir);
  }

  /**
   * Tries a plain copy first. Only on Windows is a failure retried through an elevated cmd.exe
   * "copy". On other systems the original exception propagates.
   */
  static void copyFileElevated(@NotNull File src, @NotNull File targetDir, @NotNull ArrayList<File> result) {
    try {
      // copyFile adds to result on success, and the return keeps targetDir from being added twice.
      copyFile(src, targetDir, result);
      return;
    } catch (SnapshotException e) {
      if (ProfilerConfig.isWindows) {
        // The target is the full file path, which names the same file that copyFile writes.
        String args = Strings.join(new String[]{"/c", "copy", Strings.quote(src.getAbsolutePath()),
                Strings.quote(new File(targetDir, src.getName()).getAbsolutePath())}, " ",
            false);

        Logger2.info("UAC_copy: cmd.exe " + args);

        // launch elevated process to copy file for us
        Integer ret = Natives.runAsAdministrator("cmd.exe", args, true, true);
        Logger2.info("UAC_copy: exit code: " + ret);

        // A null exit code is taken to mean the user declined elevation. Any nonzero code is a
        // plain failure.
        if (ret == null) {
          throw new SnapshotException("Cannot copy \"" + FileUtils.getPresentablePath(src) + "\"\n" +
              "to directory \"" + FileUtils.getPresentablePath(targetDir) + "\"\n"
              + "(operation was canceled by user)");
        }

        // This failure is thrown without a cause; the exception from the plain copy is not
        // attached.
        if (ret != 0) {
          final String SHORT_ERROR_MESSAGE =
              "Cannot copy \"" + FileUtils.getPresentablePath(src) + "\"\n" +
                  "to directory \"" + FileUtils.getPresentablePath(targetDir) + '\"';

          throw new SnapshotException(SHORT_ERROR_MESSAGE);
        }

        // copy succeeded
        // file was copied in elevated process => add to the list
        result.add(targetDir);
        return;
      }

      // On other systems the SnapshotException from copyFile is rethrown unchanged, with its
      // IOException cause.
      throw e;
    }
  }

  /**
   * A file that does not exist is not an error. On Windows an IOException leads to an elevated
   * cmd.exe "del"; elsewhere it becomes a SnapshotException.
   */
  static void deleteFile(File file) {
    try {
      // deleteIfExists still throws for a non-empty directory or a denied deletion, and only those
      // cases reach the fallback.
      Files.deleteIfExists(file.toPath());
    } catch (IOException e) {
      if (ProfilerConfig.isWindows) {
        String args = Strings.join(new String[]{"/c", "del", Strings.quote(file.getAbsolutePath())}, " ", false);
        Logger2.info("UAC_delete: cmd.exe " + args);

        // launch elevated process to delete file for us
        Integer ret = Natives.runAsAdministrator("cmd.exe", args, true, true);
        Logger2.info("UAC_delete: exit code: " + ret);

        // As in copyFileElevated, null means elevation was declined and any nonzero code means
        // failure.
        if (ret == null) {
          throw new SnapshotException(
              "Cannot delete file \"" + FileUtils.getPresentablePath(file) + "\"\n(operation was canceled by user)");
        }

        // Neither elevated failure carries the original IOException as its cause.
        if (ret != 0) {
          throw new SnapshotException("Cannot delete file \"" + FileUtils.getPresentablePath(file) + '\"');
        }

        // success
      } else {
        throw new SnapshotException("Cannot delete file \"" + FileUtils.getPresentablePath(file) + '\"', e);
      }
    }
  }

  @NotNull
  protected final ServiceComponent context;
  @NotNull
  final ServiceComponent services;
  @NotNull
  final ServiceComponent service;

  /**
   * All three fields hold the same component, so subclasses may use any of the names.
   */
  Plugin(@NotNull ServiceComponent context) {
    this.context = context;
    this.services = context;
    this.service = context;
  }
}
