/*
 * Disabled settings for TelemetryPublisher readers: reading consumes nothing from the reader,
 * writeRecord emits nothing, and isEnabled reports false.
 */
package com.alvero.dump.lookup;

import org.jetbrains.annotations.NotNull;

public final class NoopSizeReader extends SnapshotSettings {

  @Override
  void readHeader(@NotNull SnapshotFileReader reader, boolean stripNamespace) {
  }

  @Override
  void readRecord(@NotNull SnapshotFileReader reader, boolean stripNamespace, boolean barred) {
  }

  @Override
  public void writeRecord(@NotNull EventWriter writer, int threadId) {
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

}
