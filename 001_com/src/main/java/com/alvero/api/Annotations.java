package com.alvero.api;

import com.alvero.graph.SnapshotAnnotations;

import java.io.File;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Annotations {
  private Annotations() {
  }

  /**
   * Returns the annotation string of a snapshot file, or {@code null} if the file cannot be annotated.
   */
  @Nullable
  public static String readAnnotation(@NotNull File snapshotOrFolder) {
    // Callers get null rather than an exception for a file that cannot be annotated, so the read
    // itself only runs on supported inputs.
    if (!SnapshotAnnotations.isAnnotatable(snapshotOrFolder)) {
      return null;
    }
    return SnapshotAnnotations.readAnnotation(snapshotOrFolder);
  }

  /**
   * Writes {@code annotation} to snapshot {@code file}; fails if the file cannot be annotated.
   */
  @SneakyThrows
  public static void writeAnnotation(@NotNull File snapshotOrFolder, @Nullable String annotation) {
    if (!SnapshotAnnotations.isAnnotatable(snapshotOrFolder)) {
      // SneakyThrows lets this checked Exception escape without a throws clause, so callers must
      // not assume only unchecked exceptions leave this method.
      throw new Exception(SnapshotAnnotations.getUnsupportedMessage(snapshotOrFolder));
    }
    SnapshotAnnotations.writeAnnotation(snapshotOrFolder, annotation);
  }
}
