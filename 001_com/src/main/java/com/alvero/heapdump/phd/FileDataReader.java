/*
 * Reads big-endian records from a snapshot file through an AsyncFileReader and presents them both
 * as a RecordInputStream and as a SnapshotPlatform. Most methods delegate straight to the buffered
 * reader, and several names are aliases for the same read. Counts and string lengths are read as
 * 4-byte ints and checked; bad values raise InvalidSnapshotException naming the file. startTask
 * streams an array body through a scratch buffer to checksum it and classify its contents.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.RecordInputStream;
import com.alvero.support.Checksum;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

public final class FileDataReader extends RecordInputStream implements SnapshotPlatform, Closeable {
  @NotNull private final BufferedInput in;
  /**
   * Chunk buffer for startTask; bodies larger than 65536 bytes go through it in several passes.
   */
  @NotNull private final byte[] scratch = new byte[65536];
  @NotNull private final File file;


  public FileDataReader(@NotNull File file) throws IOException {
    // Uses a default read buffer of 262144 bytes.
    this(file, 262144);
  }


  public FileDataReader(@NotNull File file, int bufferBytes) throws IOException {
    this.file = file;
    in = new AsyncFileReader(file, ByteOrder.BIG_ENDIAN, bufferBytes);
  }


  @Override
  @SneakyThrows
  public void close() {
    in.close();
  }


  @Override
  public void writeBytes(byte[] b, int len) {
    in.readBytes(b, 0, len);
  }


  @Override
  public void readFully(byte[] b) {
    in.readBytes(b, 0, b.length);
  }


  public void readBytes(byte[] b, int off, int len) {
    in.readBytes(b, off, len);
  }


  public int readUnsignedByte() {
    return in.readUnsignedByte();
  }


  public byte readByte() {
    return in.readByte();
  }


  public int readUnsignedShort() {
    return in.readUnsignedShort();
  }


  /**
   * Reads a real 2-byte signed short, unlike readShort, which reads a checked 4-byte int.
   */
  public short readShort2() {
    return in.readShort();
  }


  @Override
  public int readFlag() {
    return in.readInt();
  }


  @Override
  public long readLong() {
    return in.readLong();
  }


  public int readInt() {
    return readFlag();
  }


  /**
   * A non-negative count, read as an int.
   */
  public int readCompactInt() {
    // Goes through readShort, so four bytes are read and a negative value is rejected.
    return readShort();
  }


  @Nullable2
  public String readString() {
    return readLabel();
  }


  public long position() {
    return getFreeMemory();
  }

  public long getPosition() { return position(); }


  @Override
  public long skip(long countToSkip) {
    // Reports the requested count as skipped; a negative count throws in skipBytes.
    skipBytes(countToSkip);
    return countToSkip;
  }


  @Override
  public int readShort() {
    // Reads four bytes and rejects negative values, so it serves for counts and sizes.
    final int result = readFlag();
    if (result < 0) {
      throw new InvalidSnapshotException(file, "invalid value: " + result);
    }
    return result;
  }


  @Override
  @NotNull
  public String readText() {
    final String res = readLabel();
    if (res == null) {
      throw new InvalidSnapshotException(file, "null string");
    }
    return res;
  }


  @Override
  @Nullable2
  public String readLabel() {
    final int len = readFlag();
    // A length of -1 stands for a null string and 0 for an empty one.
    if (len == -1) {
      return null;
    }
    if (len == 0) {
      return "";
    }
    // A length beyond the bytes left in the file is rejected before allocating; for example, a
    // 1000-byte file read at position 990 refuses length 20.
    if (len < 0 || len > file.length() - in.getPosition()) {
      throw new InvalidSnapshotException(file, "invalid string length: " + len);
    }
    byte[] bs = new byte[len];
    readFully(bs);
    return new String(bs, 0, len, Strings.CHARSET);
  }


  public void skipArray(int count, int elementSize) {
    skipBytes((long) count * elementSize);
  }


  @Override
  public void skipBytes(long countToSkip) {
    if (countToSkip < 0) {
      throw new IllegalArgumentException("Invalid bytesToSkip: " + countToSkip);
    }

    in.skipBytes(countToSkip);
  }


  @NotNull
  @Override
  public ArrayContentKind startTask(@Nullable2 Runnable onProgress, @NotNull Checksum checksum, long count, int elementSize) {
    if (count < 0) {
      throw new InvalidSnapshotException(file, "invalid elementCount: " + count);
    }
    if (elementSize <= 0) {
      throw new InvalidSnapshotException(file, "invalid elementSize: " + elementSize);
    }
    if (count == 0) {
      return ArrayContentKind.EMPTY;
    }
    long expectedBytes = count * elementSize;

    ArrayContentKind result = ArrayContentKind.ALL_ZEROS;
    boolean first = true;
    long sample = 0;
    int sinceLastTask = 0;

    // Once the result becomes OTHER the comparison stops, but the loop still reads and checksums
    // the rest, so the reader ends just after the array.
    while (expectedBytes > 0) {
      final int bytesToHandle = Utils.minLongInt(expectedBytes, scratch.length);
      writeBytes(scratch, bytesToHandle);
      checksum.updateLength(scratch, bytesToHandle);
      // The sample comes from the first element of the first chunk only.
      if (first) {
        for (int i = 0; i < elementSize; i++) {
          sample = (sample << 8) | (scratch[i] & 0xFF);
        }
        first = false;
        if (sample != 0) {
          result = ArrayContentKind.ALL_SAME_NON_ZERO;
        }
      }
      if (result != ArrayContentKind.OTHER) {
        long si = 0;
        for (int i = 0; i < bytesToHandle; i++) {
          si = (si << 8) | (scratch[i] & 0xFF);
          if ((i + 1) % elementSize == 0) {
            if (si != sample) {
              result = ArrayContentKind.OTHER;
              break;
            }
            si = 0;
          }
        }
      }
      expectedBytes -= bytesToHandle;
      if (onProgress != null) {
        // 100 << 20 is 104857600 bytes; onProgress runs each time more than that has been read
        // since its last call.
        final long PROGRESS_REPORT_THRESHOLD = 100 << 20;
        sinceLastTask += bytesToHandle;
        if (sinceLastTask > PROGRESS_REPORT_THRESHOLD) {
          onProgress.run();
          sinceLastTask = 0;
        }
      }
    }

    return result;
  }


  @Override
  public long getFreeMemory() {
    return in.getPosition();
  }

  @Override
  public int read() {
    return readUnsignedByte();
  }

  @Override
  public int read(@NotNull byte[] b, int off, int len) {
    readBytes(b, off, len);
    // Returns len because readBytes either fills the whole range or throws.
    return len;
  }

  @Override
  public int readNBytes(byte[] b, int off, int len) {
    return read(b, off, len);
  }
}
