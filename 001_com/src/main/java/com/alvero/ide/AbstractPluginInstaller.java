/*
 * Base for per-IDE plugin installers. A subclass names its IdeType and supplies a choice panel and
 * an install task. The shared static helpers copy or delete plugin files and append each directory
 * that received a file to a list owned by the caller. reportResult then turns that list into a
 * success or error dialog. When a plain copy or delete fails on Windows, the helpers retry through
 * cmd.exe run with administrator rights, and a cancelled or failed elevation becomes a
 * FileAccessException.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.Natives;
import com.alvero.di.AppComponent2;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UserChoice is whatever the choice panel produces; installFor receives it, possibly null, and
 * returns the work as a Runnable instead of doing it at once.
 */
abstract class AbstractPluginInstaller<UserChoice> {

  @NotNull
  protected final AppComponent2 context;

  AbstractPluginInstaller(@NotNull AppComponent2 context) {
    this.context = context;
  }

  /**
   * Display name and version range joined by one space; toString returns the same text.
   */
  @NotNull
  final String getFullName() {
    IdeType product = getProduct();
    return product.displayName + " " + product.versionRange;
  }

  @NotNull
  final String getName() {
    return getProduct().displayName;
  }

  @NotNull
  abstract IdeType getProduct();

  /**
   * Spaces become underscores, so a display name of "Foo Bar" gives "Foo_Bar"; every other
   * character is kept as it is.
   */
  @NotNull
  public final String getIdentifier() {
    return getProduct().displayName.replace(' ', '_');
  }

  @NotNull
  public abstract ChoicePanel<UserChoice> getChoiceProvider();

  @NotNull
  abstract Runnable installFor(@Nullable UserChoice userChoice);

  @Override
  @NotNull
  public final String toString() {
    return getFullName();
  }

  /**
   * An empty list means no copy succeeded and shows an error dialog; otherwise each directory's
   * absolute path goes on its own line, so two directories give two lines under the heading.
   */
  final void reportResult(@NotNull ArrayList<File> installDirs) {
    if (installDirs.isEmpty()) {
      Dialogs.showErrorDialog(
          getName() + " plugin was not installed:\n"
          + "no target directory found.\n\n"
          + "Please ensure that " + getName() + " is properly installed and configured.");
    } else {
      Dialogs.showProductInfo(
          getName() + " plugin has been installed to:"
          + "\n\n" + StringUtils.join(installDirs.stream()
            .map(File::getAbsolutePath)
            .toArray(String[]::new), "\n", false));
    }
  }

  /**
   * Creates dir first, then copies the file under its own name, and only on success logs and
   * records dir; an IOException is logged and rethrown as FileAccessException, leaving installDirs
   * untouched.
   */
  static void copyFile(@NotNull File file, @NotNull File dir, @NotNull ArrayList<File> installDirs) {
    FileUtils.mkdirs(dir);

    try {
      FileUtils.copyFile(file, new File(dir, file.getName()));
    } catch (IOException e) {
      Log.error("IDE plugin: copying failed: " + FileUtils.displayPath(file) + " -> " + FileUtils.displayPath(dir), e);
      throw new FileAccessException("Cannot copy \"" + FileUtils.displayPath(file) + "\"\n"
          + "to directory \"" + FileUtils.displayPath(dir) + "\"", e);
    }
    Log.info("IDE plugin: copied: " + FileUtils.displayPath(file) + " -> " + FileUtils.displayPath(dir));
    installDirs.add(dir);
  }

  /**
   * Tries the plain copy first. On Windows a FileAccessException leads to an elevated cmd.exe
   * copy: a null exit code is reported as cancelled by the user, a nonzero code as failure, and
   * zero records destDir. On other systems the original exception is rethrown.
   */
  static void copyFileElevated(@NotNull File source, @NotNull File destDir, @NotNull ArrayList<File> installDirs) {
    try {
      copyFile(source, destDir, installDirs);
    } catch (FileAccessException e) {
      // retry the copy through cmd.exe run with elevated rights
      if (AgentSettings.isWindows) {
        // Both paths are quoted so that spaces survive cmd.exe parsing; the target is the full
        // file path, not just the directory.
        String[] cmdArgs = {
            "/c",
            "copy",
            StringUtils.quote(source.getAbsolutePath()),
            StringUtils.quote(new File(destDir, source.getName()).getAbsolutePath()),
        };
        String params = StringUtils.join(cmdArgs, " ", false);
        Log.info("UAC_copy: cmd.exe " + params);
        Integer exitCode = Natives.runAsAdministrator("cmd.exe", params, true, true);
        Log.info("UAC_copy: exit code: " + exitCode);

        if (exitCode == null) {
          throw new FileAccessException("Cannot copy \"" + FileUtils.displayPath(source) + "\"\n"
              + "to directory \"" + FileUtils.displayPath(destDir) + "\"\n"
              + "(operation was canceled by user)");
        } else if (exitCode != 0) {
          throw new FileAccessException("Cannot copy \"" + FileUtils.displayPath(source) + "\"\n"
              + "to directory \"" + FileUtils.displayPath(destDir) + "\"");
        } else {
          installDirs.add(destDir);
        }
      } else {
        throw e;
      }
    }
  }

  /**
   * deleteIfExists treats an absent file as done; only an IOException leads to the elevated del
   * retry on Windows, or elsewhere to a FileAccessException that wraps the cause.
   */
  static void deleteFile(@NotNull File file) {
    try {
      Files.deleteIfExists(file.toPath());
    } catch (IOException e) {
      // retry the deletion through cmd.exe run with elevated rights
      if (AgentSettings.isWindows) {
        String[] cmdArgs = {
            "/c",
            "del",
            StringUtils.quote(file.getAbsolutePath())
        };
        String params = StringUtils.join(cmdArgs, " ", false);
        Log.info("UAC_delete: cmd.exe " + params);
        Integer exitCode = Natives.runAsAdministrator("cmd.exe", params, true, true);
        Log.info("UAC_delete: exit code: " + exitCode);

        if (exitCode == null) {
          throw new FileAccessException("Cannot delete file \"" + FileUtils.displayPath(file) + "\"\n"
              + "(operation was canceled by user)");
        } else if (exitCode != 0) {
          throw new FileAccessException("Cannot delete file \"" + FileUtils.displayPath(file) + "\"");
        }
      } else {
        throw new FileAccessException("Cannot delete file \"" + FileUtils.displayPath(file) + "\"", e);
      }
    }
  }
}
