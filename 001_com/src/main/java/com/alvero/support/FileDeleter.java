/*
 * Deletes snapshot files after the user confirms in a dialog. confirmAndDelete asks the question,
 * then removes the files from the recent list, cancels, or deletes each file together with the
 * companion file that DominatorComputer.idomFileFor names for it. Garbage is collected before the
 * dialog and again before the deletion starts.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.allocation.DominatorComputer;

import java.io.File;
import java.util.List;

import javax.swing.JLabel;

public final class FileDeleter {

  private static void deleteFile(@NotNull File file) {
    // The checks run in order (is it a file, then is it writable) and each fails with a
    // SnapshotException naming the file.
    if (!file.isFile()) {
      throw new SnapshotException("\"" + file.getName() + "\" is not a file");
    }
    if (!file.canWrite()) {
      throw new SnapshotException(
          "You do not have permissions to delete file \"" + file.getName() + "\"");
    }
    if (!file.exists()) {
      return;
    }
    boolean deleted = file.delete();
    if (!deleted) {
      throw new SnapshotException("Cannot delete file \"" + file.getName() + "\"");
    }
    // The companion file is removed only after the main file was deleted, so a failed delete
    // leaves both in place.
    File idomFile = DominatorComputer.idomFileFor(file);
    FileUtils.delete(idomFile);
  }

  public static boolean confirmAndDelete(
      @NotNull SnapshotHistory snapshot,
      boolean removeFromRecents,
      @NotNull List<? extends File> files) {
    int count = Preconditions2.requirePositive(files.size());
    String question;
    // The question names the single file, or gives the count when there are several.
    if (count > 1) {
      question = "Do you really want to delete " + count + " files?";
    } else {
      question = "Do you really want to delete \"" + files.getFirst().getName() + "\"?";
    }
    Utils.forceGc();
    int answer =
        Dialogs.showComponentDialog(
            new JLabel(question), "Example Analyzer 2026.3.171",
            removeFromRecents
                ? new String[] {
                  "Delete from Disk", "Delete from Recents (Keep File on Disk)", "Cancel"
                }
                : new String[] {"Delete from Disk", "Cancel"},
            0,
            Dialogs.questionIcon(),
            null,
            true);
    // The answer is an index into the button array that was shown. Index 0 is always delete from
    // disk. Index 1 is the recents button only in the three-button array; in the two-button array
    // it is Cancel.
    if (removeFromRecents && answer == 1) {
      snapshot.removeFromRecents(files);
      return false;
    } else if (answer != 0) {
      return false;
    }

    Utils.forceGc();
    // deleteFile throws on the first failure, so files later in the list stay on disk and no false
    // is returned.
    for (File file : files) {
      deleteFile(file);
    }
    return true;
  }
}
