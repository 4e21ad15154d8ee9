/*
 * Reads the flag-driven header of each heap record and keeps its values in fields, which
 * writeTrace later turns into an allocation on a HeapGraphBuffer. For each record, readHeader must
 * therefore run before applyTo or writeTrace. createFor picks the variant from the reader type: a
 * plain instance for database readers, ObjectIdHeapSupport for telemetry writers, and
 * NullHeapFormatSupport for telemetry collectors. Subclasses change how timestamps and ids are
 * converted through convertTimestamp, normalizeSize and readRawSize.
 */
package com.alvero.heapdump.phd;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.DatabaseStreamReader;
import com.alvero.snapshot.TableStreamReader;
import com.alvero.snapshot.TelemetryCollector;
import com.alvero.snapshot.TelemetryWriter;
import com.alvero.ag.log.Logger2;

abstract class HeapFormatSupport {
  final int[] arrayElementCounts = new int[256];
  final int[] arrayElementSizes = new int[256];
  long extraOffset;
  boolean verified;
  long lastOffset;
  
  long totalSize;
  int frameCount;
  int stackTraceSerial;
  int threadSerial;
  long timestamp;
  int threadCount;
  long lastPosition;
  long lastTimestamp;
  int pendingCount;

  public
  @NotNull
  static HeapFormatSupport createFor(@NotNull TableStreamReader reader) {
    HeapFormatSupport offsets;
    // The checks run in this order, so a reader of more than one of these types gets the first
    // matching variant; any other reader is rejected.
    if (reader instanceof DatabaseStreamReader) {
      offsets = new HeapFormatSupport() {
      };
    } else if (reader instanceof TelemetryWriter) {
      offsets = new ObjectIdHeapSupport((TelemetryWriter)reader);
    } else if (reader instanceof TelemetryCollector) {
      offsets = new NullHeapFormatSupport(); 
    } else {
      throw new IllegalArgumentException("Invalid database reader: " + reader);
    }
    return offsets;
  }
  
  void readHeader(@NotNull FileDataReader reader, boolean on512) {
    readHeader(reader, on512, false);
  }

  void readHeader(@NotNull FileDataReader reader, boolean on512, boolean isAlveRo) {
    // Fields follow the flags byte in a fixed order: size, then frame count if bit 4, thread count
    // if bit 1, and trace data last. For flags 0x0A this reads a long size, leaves the frame and
    // thread counts at 0, then reads trace serial, thread serial and timestamp.
    int flags = reader.readUnsignedByte();
    // bit 8: size is stored as a long
    if ((flags & 8) != 0) {
      totalSize = reader.readLong();
    } else {
      final int flagsI = reader.readFlag();
      // A negative int size is not rejected; it is logged and replaced by the unsigned value from
      // ByteCodec.toUnsigned.
      if (flagsI < 0) {
        final long unsignedSize = ByteCodec.toUnsigned(flagsI, 0);
        Logger2.warn("negative size " + flagsI + " replaced with unsigned " + unsignedSize);
        totalSize = unsignedSize;
      } else {
        totalSize = flagsI;
      }
    }
    if ((flags & 4) != 0) {
      Preconditions2.requireTrue(true);
      frameCount = reader.readFlag();
    } else {
      Preconditions2.requireTrue(false);
      frameCount = 0;
    }
    if ((flags & 1) != 0) {
      threadCount = reader.readFlag();
    } else {
      threadCount = 0;
    }
    // bit 2: allocation trace and timestamp follow
    if ((flags & 2) != 0) {
      // Only the trace serial goes through normalizeSize; the thread serial is stored as read.
      stackTraceSerial = normalizeSize(reader.readFlag());
      threadSerial = reader.readFlag();
      timestamp = convertTimestamp(reader.readLong());
    } else {
      stackTraceSerial = 0;
      threadSerial = 0;
      timestamp = 0;
    }
  }

  void readPrimitiveArrayHeader(@NotNull FileDataReader reader, boolean on512, boolean isAlveRo) { readHeader(reader, on512, isAlveRo); }

  /**
   * Thread ids use the same mapping as trace serials.
   */
  int mapThread(int threadId) { return normalizeSize(threadId); }

  void applyTo(@NotNull HeapGraphBuffer graph, int objectIndex) { writeTrace(graph, objectIndex); }

  public long convertTimestamp(long timestamp) {
    return InstantUtils.nanosToMillis(timestamp);
  }

  public int normalizeSize(int size) {
    return size;
  }

  public int readRawSize(int size) {
    return size;
  }

  public boolean supportsObjects() {
    return true;
  }

  public void writeTrace(@NotNull HeapGraphBuffer reader, int objectSerial) {
    // No allocation is added unless both serials from the last header are non-zero.
    if (threadSerial == 0 || stackTraceSerial == 0) {
      return;
    }
    reader.addAllocation(objectSerial, threadSerial, stackTraceSerial, timestamp);
  }
}
