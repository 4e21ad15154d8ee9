/*
 * Maps ids read from headers through the telemetry writer and checks them against its thread
 * table; timestamps are kept as read instead of being converted from nanoseconds.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.TelemetryWriter;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadTable;

class ObjectIdHeapSupport extends HeapFormatSupport {
  private final @NotNull TelemetryWriter reader;
  private final @NotNull ThreadTable objectTable;

  public ObjectIdHeapSupport(@NotNull TelemetryWriter reader) {
    this.reader = reader;
    objectTable = reader.getSource().getThreadTable();
  }

  @Override
  public long convertTimestamp(long longValue) {
    return longValue;
  }

  @Override
  public int normalizeSize(int id) {
    int objectId = readRawSize(id);
    final ThreadInfo info = objectTable.getRecord(objectId);
    if (info == null || !info.hasTfi()) {
      // unknown or inactive records map to 1
      return 1;
    }
    return objectId;
  }

  @Override
  public int readRawSize(int size) {
    return reader.mapId(size);
  }
}
