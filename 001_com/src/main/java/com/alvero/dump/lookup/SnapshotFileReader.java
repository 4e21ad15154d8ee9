/*
 * Reads big-endian snapshot data from a file through a buffered reader, offering primitive,
 * string, stream-style and skip operations. Every read delegates to that reader, whose position is
 * bytes loaded minus bytes not yet consumed, so getPosition reflects what callers have taken.
 * createTask streams a block through a 64 KiB scratch array, hands each chunk to a visitor,
 * classifies the elements and reports progress. Malformed counts, lengths and element sizes raise
 * InvalidSnapshotException naming the file.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.ByteVisitor;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.graph.AbstractDataReader;
import com.alvero.graph.InvalidSnapshotException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotFileReader
  extends AbstractDataReader
  implements SnapshotSink, Closeable
{

  @NotNull private final BufferedSnapshotReader reader;

  @NotNull private final byte[] scratch = new byte[64 * 1024];
  @NotNull private final File file;

  public SnapshotFileReader(@NotNull File file) {
    this(file, 256 * 1024);
  }

  public SnapshotFileReader(@NotNull File file, int bufferSize) {
    super();
    this.file = file;
    this.reader = new AsyncFileReader(file, ByteOrder.BIG_ENDIAN, bufferSize);
  }

  @Override public void close() {
    try { this.reader.close(); }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  /**
   * As a SnapshotSink, writeBytes fills the given buffer from the file rather than writing to it,
   * and readFully keeps reading until all bytesToRead bytes are taken.
   */
  @Override public void writeBytes(byte[] buffer, int bytesToRead) { this.reader.readFully(buffer, 0, bytesToRead); }
  @Override public void readFully(byte[] buffer) { this.reader.readFully(buffer, 0, buffer.length); }
  public void readInto(byte[] b, int off, int len) { this.reader.readFully(b, off, len); }

  public int readUnsignedByte() { return this.reader.readUnsignedByte(); }
  /** The one-byte tag that starts a record. */
  public int readType() { return readUnsignedByte(); }
  public byte readByte() { return this.reader.readByte(); }
  public int readUnsignedShort() { return this.reader.readUnsignedShort(); }
  public short readShort() { return this.reader.readShort(); }
  @Override public int readInt() { return this.reader.readInt(); }
  @Override public long readLong() { return this.reader.readLong(); }
  public long position() { return getPosition(); }

  /**
   * Counts are stored as signed ints, so a negative value marks a corrupt snapshot.
   */
  @Override public int readCount() {
    int result = this.readInt();
    if (result < 0) {
      throw new InvalidSnapshotException(this.file, "invalid value: " + result);
    }
    return result;
  }

  @Override public @NotNull String readNonNullString() {
    String s = this.readString();
    if (s == null) {
      throw new InvalidSnapshotException(this.file, "null string");
    }
    return s;
  }

  /**
   * The length prefix encodes -1 as null and 0 as the empty string; any other length must fit in
   * the bytes left in the file, so a corrupt prefix fails before an array is allocated for it.
   */
  @Override @Nullable public String readString() {
    int length = this.readInt();
    if (length == -1) {
      return null;
    }
    if (length == 0) {
      return "";
    }
    if (length < 0 || length > this.file.length() - this.getPosition()) {
      throw new InvalidSnapshotException(this.file, "invalid string length: " + length);
    }

    // potential allocation
    byte[] buffer = new byte[length];
    this.readFully(buffer);
    return new String(buffer, 0, length, StringUtils.CHARSET);
  }

  public void skipArray(int elementCount, int elementSize) {
    // Both factors are widened to long, so 300,000,000 elements of 8 bytes give 2,400,000,000
    // instead of overflowing int.
    skipBytes((long) elementCount * (long) elementSize);
  }

  @Override public void skipBytes(long n) {
    if (n < 0) {
      throw new IllegalArgumentException("Invalid bytesToSkip: " + n);
    }
    this.reader.skip(n);
  }

  @Override public @NotNull ContentKind createTask(@Nullable Runnable progressReporter, @NotNull ByteVisitor visitor, long elementCount, int elementSize) {
    if (elementCount < 0) {
      throw new InvalidSnapshotException(this.file, "invalid elementCount: " + elementCount);
    }
    if (elementSize <= 0) {
      throw new InvalidSnapshotException(this.file, "invalid elementSize: " + elementSize);
    }

    if (elementCount == 0) {
      return ContentKind.EMPTY;
    }

    long bytesToRead = elementCount * elementSize;

    ContentKind kind = ContentKind.ALL_ZEROS;
    long previousValue = 0;
    boolean firstObject = true;

    long remaining = bytesToRead;

    int progressSinceLastAnnounce = 0;

    while (remaining > 0) {
      // Chunks are at most 65,536 bytes; the last one takes whatever remains.
      int chunkSize = MathUtils.min(remaining, this.scratch.length);

      this.writeBytes(this.scratch, chunkSize);

      visitor.visit(this.scratch, chunkSize);

      // The first element of the first chunk becomes the reference that every later chunk compares
      // against.
      if (firstObject) {
        long value = 0;
        for (int j = 0; j < elementSize; ++j) {
          value = (value << 8) | (0xFF & this.scratch[j]);
        }
        previousValue = value;
        firstObject = false;
        if (previousValue != 0) {
          kind = ContentKind.ALL_SAME_NON_ZERO;
        }
      }

      // Once a mismatch sets OTHER, later chunks are still read and visited but no longer scanned.
      if (kind != ContentKind.OTHER) {
        long value = 0;
        for (int i = 0; i < chunkSize; i++) {
          value = (value << 8) | (0xFF & this.scratch[i]);
          if ((i + 1) % elementSize != 0) {
            continue;
          }
          if (value != previousValue) {
            kind = ContentKind.OTHER;
            break;
          }
          value = 0;
        }
      }

      remaining -= chunkSize;
      if (progressReporter != null) {
        // With 64 KiB chunks the counter reaches 104,857,600 after 1,600 chunks, so the 1,601st
        // pushes the sum past 100 MiB, runs the reporter and resets the counter without adding
        // that chunk.
        if (progressSinceLastAnnounce + chunkSize > 100 * 1024 * 1024) { // 100 MB

          progressReporter.run();
          progressSinceLastAnnounce = 0;
        } else {
          progressSinceLastAnnounce += chunkSize;
        }
      }
    } // chunks

    return kind;
  }

  @Override public long getPosition() { return this.reader.position(); }

  // InputStream impl

  @Override
  public int read() {
    return this.readUnsignedByte();
  }

  /**
   * Always returns len, never a short count or -1, because readInto keeps reading until the range
   * is filled.
   */
  @Override
  public int read(@NotNull byte[] b, int off, int len) {
    this.readInto(b, off, len);
    return len;
  }

  @Override
  public int readNBytes(byte[] b, int off, int len) {
    return this.read(b, off, len);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
