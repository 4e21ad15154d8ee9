/*
 * Reads a snapshot byte stream as little-endian ints and longs, length-prefixed strings and
 * skipped regions, counting consumed bytes in position. When maxLength is not -1, sizes and counts
 * are checked against the bytes left, maxLength minus position. The file constructor uses the file
 * length as maxLength and skips a leading region before reading starts.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SnapshotReader extends RecordInputStream implements Closeable {

  private final InputStream stream;
  private final InvalidSnapshotException.ErrorMessageProvider context;
  private final byte[] skipBuffer;
  private final long maxLength;
  /**
   * Bytes consumed so far; advanced by the counted byte reads, skips and fillBuffer, but not by
   * read(byte[], ...) or readNBytes.
   */
  private long position;
  /**
   * Reused for strings, and replaced by an exactly sized one when a string does not fit.
   */
  private byte[] stringBuffer;

  public SnapshotReader(@NotNull File file, int fileBuffer, long skipBytes) throws FileNotFoundException {
    this(new BufferedInputStream(new FileInputStream(file), fileBuffer), new InvalidSnapshotException.FileErrorMessage(file), file.length());
    skipBytes(skipBytes);
  }

  public SnapshotReader(@NotNull InputStream stream, @NotNull InvalidSnapshotException.ErrorMessageProvider context, long maxLength) {
    this.stream = stream;
    this.context = context;
    this.maxLength = maxLength;
    stringBuffer = new byte[1024];
    skipBuffer = new byte[2048];
  }

  @SneakyThrows
  private int readCountedByte() {
    // At end of stream -1 is returned and position is left unchanged.
    final int res = stream.read();
    if (res != -1) {
      position++;
    }
    return res;
  }

  @SneakyThrows
  public int readUnsignedByte() {
    final int res = readCountedByte();
    if (res < 0) {
      throw new EOFException();
    }
    return res;
  }

  @Override
  public int readFlag() {
    int temp = 0;
    // Four bytes, least significant first, e.g. 01 02 00 00 gives 513; end of stream throws
    // EOFException.
    temp = readUnsignedByte();
    temp |= readUnsignedByte() << 8;
    temp |= readUnsignedByte() << 16;
    temp |= readUnsignedByte() << 24;
    return temp;
  }

  public int readRawInt() {
    int temp = 0;
    // Unlike readFlag, end of stream does not throw: a missing byte reads as -1, and its shifted
    // sign bits set every bit from its position upward.
    temp = readCountedByte();
    temp |= readCountedByte() << 8;
    temp |= readCountedByte() << 16;
    temp |= readCountedByte() << 24;
    return temp;
  }

  @Override
  public long readLong(){
    // The low word is read first, then the high word, and both go to ByteCodec.combine.
    int low = readFlag();
    int high = readFlag();
    return ByteCodec.combine(low, high);
  }

  @Override
  public int readShort() {
    final int versionCount = readFlag();
    // A negative value, or one larger than the bytes left, is rejected, e.g. maxLength 100 at
    // position 96 rejects 5.
    if (versionCount < 0 || maxLength != -1 && versionCount > maxLength - position) {
      throw new InvalidSnapshotException(context, "invalid value: " + versionCount);
    }
    return versionCount;
  }

  @NotNull
  @Override
  public String readText() {
    final String value = readLabel();
    if (value != null) {
      return value;
    }
    throw new InvalidSnapshotException(context, "null string");
  }

  @Nullable2
  @Override
  public String readLabel() {
    int size = readFlag();
    // -1 encodes a null string and 0 the empty string; no bytes follow either.
    if (size == -1) {
      return null;
    }
    if (size == 0) {
      return "";
    }
    if (maxLength != -1 && size > maxLength - position) {
      throw new InvalidSnapshotException(context, "invalid value: " + size);
    }
    if (size > stringBuffer.length) {
      // grow the buffer to fit the string
      stringBuffer = new byte[size];
    }
    fillBuffer(stringBuffer, size);
    // Bytes are decoded with Strings.CHARSET, so size counts bytes, not characters.
    return new String(stringBuffer, 0, size, Strings.CHARSET);
  }


  @SneakyThrows
  @Override
  public void skipBytes(long count) {
    Preconditions2.requireNonNegative(count);
    // Counts above 65536 go to stream.skip(); smaller ones are read and discarded through
    // skipBuffer, at most 2048 bytes at a time.
    if (count > 65536) {
      skipLarge(count);
      position += count;
      return;
    }
    long target = count;
    while (target > 0) {
      int count2 = stream.read(skipBuffer, 0, Utils.minIntLong(skipBuffer.length, target));
      if (count2 < 0) {
        // end of stream
        break;
      }
      target -= count2;
    }
    // A short skip throws EOFException; position is advanced only after the full count is skipped.
    if (target != 0) {
      throw new EOFException("Skipped " + (count - target) + " instead of " + count);
    }
    position += count;
  }

  /**
   * Skips using stream.skip(), giving up after 5 zero-length skips in a row.
   */
  @SneakyThrows
  private void skipLarge(long count) {
    long leftToSkip = Preconditions2.requireNonNegative(count);
    int skipZeroCount = 0;
    while (leftToSkip > 0) {
      final long skippedBytes = stream.skip(leftToSkip);
      if (skippedBytes == 0) {
        skipZeroCount++;
        if (skipZeroCount == 5) {
          break;
        }
      } else {
        // A positive skip resets the run of zero-length skips.
        skipZeroCount = 0;
      }
      if (skippedBytes < 0) {
        // end of stream
        break;
      }
      leftToSkip -= skippedBytes;
    }
    if (leftToSkip != 0) {
      throw new EOFException("Skipped " + (count - leftToSkip) + " instead of " + count);
    }
  }

  @SneakyThrows
  public void fillBuffer(byte[] b, int size) {
    int done = 0;
    // read() may return fewer bytes than asked for, so the loop continues until size bytes are in,
    // adding each chunk to position.
    while (done < size) {
      int count = stream.read(b, done, size - done);
      if (count == -1) {
        throw new EOFException();
      }
      done += count;
      position += count;
    }
  }

  @Override
  public void readFully(byte[] bytes) {
    fillBuffer(bytes, bytes.length);
  }

  @SneakyThrows
  @Override
  public void close() {
    stream.close();
  }

  @Override
  public int read() {
    return readUnsignedByte();
  }

  @SneakyThrows
  @Override
  public int read(@NotNull byte[] bytes, int offset, int len) {
    // Passes straight through to the stream; position is not advanced here.
    return stream.read(bytes, offset, len);
  }

  @SneakyThrows
  @Override
  public int readNBytes(byte[] bytes, int offset, int len) {
    return stream.readNBytes(bytes, offset, len);
  }
}
