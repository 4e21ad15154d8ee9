/*
 * Reads nothing from a record header, reports that objects are unsupported and adds no allocation
 * traces, so the reader's position and the inherited fields stay as they were.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;

public final class NullHeapFormatSupport extends HeapFormatSupport {
  @Override
  void readHeader(@NotNull FileDataReader reader, boolean on512) {
  }

  @Override
  void readHeader(@NotNull FileDataReader reader, boolean on512, boolean isAlveRo) {
  }

  @Override
  public boolean supportsObjects() {
    return false;
  }

  @Override
  public void writeTrace(@NotNull HeapGraphBuffer reader, int objectSerial) {
  }
}
