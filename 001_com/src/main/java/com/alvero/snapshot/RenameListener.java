package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

import java.io.File;

/**
 * Told when a snapshot file has been renamed on disk.
 */
public interface RenameListener {
  /**
   * Called with the old and the new location; listeners find their entries by the old file.
   */
  void onRenamed(@NotNull File oldFile, @NotNull File newFile);
}
