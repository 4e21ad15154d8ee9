/*
 * Decodes a binary snapshot from a byte stream: little-endian ints, longs built from two ints,
 * length-prefixed strings, counts and skips. Typed reads advance position through readByteOrEof,
 * readBytes or skipBytes. readCount and readString reject sizes larger than limit minus position
 * with InvalidSnapshotException. @SneakyThrows lets IOException and EOFException escape without
 * being declared.
 */
package com.alvero.graph;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataReader extends AbstractDataReader implements Closeable {
  private final InvalidSnapshotException.ErrorSource errorContext;
  private final InputStream input;
  private byte[] buffer;
  private final long limit;
  private long position;
  private final byte[] skipBuffer;

  /**
   * @param file the file from which reader will read, must exist
   * @param bufferSize buffer size of the underlying stream
   * @param offset number of bytes to skip at the start of the file
   */
  public DataReader(@NotNull File file, int bufferSize, long offset) throws FileNotFoundException {
    // The limit is the whole file length and the skip counts toward position, so with a 1000-byte
    // file and offset 100, the size checks see 900 bytes remaining.
    this(
      new BufferedInputStream(new FileInputStream(file), bufferSize),
      new InvalidSnapshotException.FileErrorSource(file),
      file.length()
    );
    skipBytes(offset);
  }

  /**
   * @param inputStream a stream to read from
   * @param errorContext context for error messages
   * @param available number of bytes available for future reads, or -1 if unknown
   */
  public DataReader(
    @NotNull InputStream inputStream,
    @NotNull InvalidSnapshotException.ErrorSource errorContext,
    long available
  ) {
    input = inputStream;
    this.errorContext = errorContext;
    this.limit = available;
    // Starts at 1 KiB; readString replaces it with a larger array when needed and never shrinks
    // it.
    buffer = new byte[0x400];
    skipBuffer = new byte[0x800];
  }

  @SneakyThrows
  private int readByteOrEof() {
    int i = input.read();
    if (i != -1) {
      position++;
    }
    return i;
  }

  @SneakyThrows
  public int readUnsignedByte() {
    int i = readByteOrEof();
    if (i < 0) {
      throw new EOFException();
    }
    return i;
  }

  @Override
  public int readInt() {
    // Example: the bytes 01 02 00 00 give 0x0201 = 513.
    int a = readUnsignedByte();
    int b = readUnsignedByte();
    int c = readUnsignedByte();
    int d = readUnsignedByte();
    // Least significant byte first
    return a | (b << 8) | (c << 16) | (d << 24);
  }

  // Same byte order as readInt, but without the end-of-stream check
  public int readLittleEndianInt() {
    int a = readByteOrEof();
    int b = readByteOrEof();
    int c = readByteOrEof();
    int d = readByteOrEof();
    return a | (b << 8) | (c << 16) | (d << 24);
  }

  @Override
  public long readLong() {
    int a1 = readInt();
    int a2 = readInt();
    return ByteUtils.pack(a1, a2);
  }

  @Override
  public int readCount() {
    int count = readInt();
    // A count is bounded by the bytes remaining, on the assumption that each element takes at
    // least one byte: with limit 100 and position 90, a count of 20 throws.
    if (count < 0 || limit != -1 && count > limit - position) {
      throw new InvalidSnapshotException(errorContext, "invalid value: " + count);
    }
    return count;
  }

  @Override
  @NotNull
  public String readNonNullString() {
    String string = readString();
    if (string != null) {
      return string;
    }
    throw new InvalidSnapshotException(errorContext, "null string");
  }

  @Override
  @Nullable
  public String readString() {
    int n = readInt();
    // A length prefix of -1 encodes null and 0 the empty string; other lengths are byte counts
    // decoded with StringUtils.CHARSET.
    if (n == -1) {
      return null;
    } else if (n == 0) {
      return "";
    }
    if (limit != -1 && n > limit - position) {
      throw new InvalidSnapshotException(errorContext, "invalid value: " + n);
    }
    if (n > buffer.length) {
      buffer = new byte[n];
    }
    readBytes(buffer, n);
    return new String(buffer, 0, n, StringUtils.CHARSET);
  }

  @Override
  @SneakyThrows
  public void skipBytes(long n) {
    if (n < 0) {
      Checks.throwNegative();
    }
    // Above 64 KiB the stream's own skip is used; smaller skips read into skipBuffer in chunks of
    // at most 2048 bytes, so 5000 bytes go as 2048, 2048 and 904 when each read is full.
    if (n > 65536) {
      skipStream(n);
      position += n;
    } else {
      long left = n;
      while (left > 0) {
        int read = input.read(skipBuffer, 0, MathUtils.min(skipBuffer.length, left));
        if (read < 0) {
          break;
        }
        left -= read;
      }
      if (left != 0) {
        throw new EOFException("Skipped " + (n - left) + " instead of " + n);
      }
      position += n;
    }
  }

  @SneakyThrows
  private void skipStream(long n) {
    if (n < 0) {
      Checks.throwNegative();
    }

    long left = n;
    int zeroSkips = 0;
    while (left > 0) {
      // skip may return 0 before the end of the stream, so only five zero returns in a row end the
      // loop; any progress resets the counter.
      long skipped = input.skip(left);
      if (skipped == 0) {
        if (++zeroSkips == 5) {
          break;
        }
      } else {
        zeroSkips = 0;
      }
      if (skipped < 0) {
        break;
      }
      left -= skipped;
    }
    if (left != 0) {
      throw new EOFException("Skipped " + (n - left) + " instead of " + n);
    }
  }

  @SneakyThrows
  public void readBytes(byte[] dest, int len) {
    int off = 0;
    // read may return fewer bytes than asked, so the loop runs until len bytes arrive and adds
    // each chunk to position.
    while (off < len) {
      int read = input.read(dest, off, len - off);
      if (read == -1) {
        throw new EOFException();
      }
      off += read;
      position += read;
    }
  }

  @Override
  public void readFully(byte[] buf) {
    readBytes(buf, buf.length);
  }

  @Override
  @SneakyThrows
  public void close() {
    input.close();
  }

  /**
   * Unlike InputStream.read, reaching the end throws EOFException rather than returning -1.
   */
  @Override
  public int read() {
    return readUnsignedByte();
  }

  @Override
  @SneakyThrows
  public int read(@NotNull byte[] b, int off, int len) {
    // These bulk reads go straight to the stream and do not advance position, so bytes read here
    // are not counted by the limit checks.
    return input.read(b, off, len);
  }

  @Override
  @SneakyThrows
  public int readNBytes(byte[] b, int off, int len) {
    return input.readNBytes(b, off, len);
  }
}
