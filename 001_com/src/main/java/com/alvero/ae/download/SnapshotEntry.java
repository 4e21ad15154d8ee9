package com.alvero.ae.download;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotInfo;

import java.io.File;

/**
 * One local snapshot file found by SnapshotManager: the file, its header, its creation time and
 * the digest the agent gave it when it was downloaded (0 when the manager never learned it).
 */
public final class SnapshotEntry implements SnapshotItem {
  /**
   * Not final, so the reference can be reassigned. creationTime and the annotation cache stay
   * those of the original file.
   */
  @NotNull public File file;
  @NotNull public final SnapshotInfo data;
  public final long creationTime;
  public final int digest;
  @Nullable private String annotation;

  SnapshotEntry(@NotNull File file, @NotNull SnapshotInfo data, int digest) {
    this.file = file;
    this.data = data;
    // Computed once here; later changes to the file are not reflected.
    this.creationTime = SnapshotInfo.getCreationTime(file, data);
    this.digest = digest;
  }

  @NotNull
  public String getFileName() {
    return file.getName();
  }

  /**
   * Read from the file on first use and kept until SnapshotManager.invalidateAnnotation; a file
   * without an annotation gives "".
   */
  @NotNull
  public String getAnnotation() {
    // Working on a local means a concurrent invalidateAnnotation cannot make this return null.
    String text = annotation;
    if (text == null) {
      text = SnapshotAnnotations.readAnnotation(file);
      annotation = text = text == null ? "" : text;
    }
    return text;
  }

  void invalidateAnnotation() {
    annotation = null;
  }
}
