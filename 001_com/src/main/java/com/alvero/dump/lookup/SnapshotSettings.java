/*
 * Holds per-record settings decoded from a snapshot and turns them into allocation records.
 * forReader chooses the variant by reader type, readRecord fills the fields, and writeRecord emits
 * them. Subclasses override toMillis, validId and rawId to change how offsets and ids are mapped.
 */
package com.alvero.dump.lookup;

import com.alvero.graph.ByteUtils;
import com.alvero.graph.ProfileTableWriter;
import com.alvero.graph.TableReader;
import com.alvero.graph.TableStreamReader;
import com.alvero.graph.TelemetryPublisher;
import com.alvero.util2.Checks;
import com.alvero.util2.Log;

import org.jetbrains.annotations.NotNull;

abstract class SnapshotSettings {

  long startTime;
  int idSize;
  int classIdCount;
  int stackTraceId;
  long timeOffset;
  int flags;

  long heapDumpSize;
  long recordCount;
  int tagCount;
  final int[] tagHistogram = new int[256];
  final int[] sizeHistogram = new int[256];
  long bytesRead;

  boolean complete;

  long lastOffset;

  /**
   * Stream readers get the base behaviour through an anonymous subclass, and any reader type not
   * listed here is rejected.
   */
  @NotNull
  public static SnapshotSettings forReader(@NotNull TableReader reader) {
    if (reader instanceof TableStreamReader) return new SnapshotSettings() {};
    if (reader instanceof ProfileTableWriter) return new ClassTableSizeReader(
      (ProfileTableWriter) reader);
    if (reader instanceof TelemetryPublisher) return new NoopSizeReader();
    throw new IllegalArgumentException("Invalid database reader: " + reader);
  }

  void readHeader(@NotNull SnapshotFileReader reader, boolean stripNamespace) {
    readRecord(reader, stripNamespace, false);
  }

  /**
   * The tag byte selects which fields follow. Mask 8 means a long start time, otherwise an int
   * whose negative values are warned about. Mask 4 gives the required id size, mask 1 the flags,
   * and mask 2 the class id, stack trace id and offset. Tag 0x0E therefore reads long, int, int,
   * int, long and leaves flags at 0.
   */
  void readRecord(@NotNull SnapshotFileReader reader, boolean stripNamespace, boolean barred) {
    int tag = reader.readUnsignedByte();
    if ((tag & 8) != 0) {
      startTime = reader.readLong();
    } else {
      int time = reader.readInt();
      if (time < 0) {
        long time4 = ByteUtils.pack(time, 0);
        Log.DEFAULT.warn("negative size " + time + " replaced with unsigned " + time4);
        startTime = time4;
      } else {
        startTime = time;
      }
    }
    if ((tag & 4) != 0) {
      idSize = reader.readInt();
    } else {
      Checks.unexpected();
      idSize = 0;
    }
    if ((tag & 1) != 0) {
      flags = reader.readInt();
    } else {
      flags = 0;
    }
    if ((tag & 2) != 0) {
      classIdCount = validId(reader.readInt());
      stackTraceId = reader.readInt();
      long offset = reader.readLong();
      timeOffset = toMillis(offset);
    } else {
      classIdCount = stackTraceId = 0;
      timeOffset = 0;
    }
  }

  /**
   * A record is skipped when either its stack trace id or its class id is 0.
   */
  public void writeRecord(@NotNull EventWriter writer, int threadId) {
    if (stackTraceId == 0 || classIdCount == 0) {
      return;
    }
    writer.addAllocRecord(threadId, stackTraceId, classIdCount, timeOffset);
  }

  /**
   * Divides by 1,000,000, so an offset of 5,000,000 gives 5.
   */
  public long toMillis(long offset) {
    return offset / (1000 * 1000);
  }

  public int validId(int classIdCount) {
    return classIdCount;
  }

  public int rawId(int classIdCount) {
    return classIdCount;
  }

  public boolean isEnabled() {
    return true;
  }

}
