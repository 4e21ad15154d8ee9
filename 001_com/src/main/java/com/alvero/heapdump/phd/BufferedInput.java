/*
 * Provides primitive reads in a chosen byte order over a byte source that subclasses supply. A
 * subclass reads into rawBuffer in refillFromSource and passes the count to acceptRawBytes, which
 * appends those bytes after the unread tail of buffer. The read methods then decode from buffer,
 * refilling until enough bytes are present.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base for buffered readers of primitive values; subclasses fill {@link #rawBuffer} from their source.
 */
public abstract class BufferedInput implements Closeable {
  @NotNull protected final ByteBuffer rawBuffer;
  @NotNull protected final ByteBuffer buffer;
  protected long bytesRead;
  private static final int EXTRA_CAPACITY = 8;


  protected BufferedInput(@NotNull ByteOrder byteOrder, int bufferBytes) {
    bytesRead = 0L;
    rawBuffer = ByteBuffer.allocateDirect(bufferBytes);
    // The 8 spare bytes let up to 7 unread bytes stay in front of a full rawBuffer, since
    // ensureAvailable refills only when fewer than 8 remain and readBytes only when none remain.
    buffer = ByteBuffer.allocateDirect(bufferBytes + EXTRA_CAPACITY);
    buffer.order(byteOrder);
    // Starts empty so that the first read triggers a refill.
    buffer.limit(0);
  }


  // Moves the bytes just read into rawBuffer over to the unread part of buffer.
  @SneakyThrows
  protected final void acceptRawBytes(int bytesReadLast) {
    // A negative count from the source marks the end of input.
    if (bytesReadLast < 0) {
      throw new EOFException();
    }
    // bytesRead counts every byte taken from the source, which getPosition needs.
    bytesRead += bytesReadLast;
    rawBuffer.flip();
    buffer.compact();
    buffer.put(rawBuffer);
    buffer.flip();
    rawBuffer.clear();
  }

  protected final void compactAndFill(int bytesReadLast) { acceptRawBytes(bytesReadLast); }

  protected abstract void refillFromSource();

  public abstract void seekTo(long position);

  public abstract void skipBytes(long countToSkip);

  public final void readBytes(byte[] b, int off, int len) {
    int nn = off;
    int ll = len;

    while (ll > 0) {
      if (!buffer.hasRemaining()) {
        refillFromSource();
      }
      int slice = Math.min(buffer.remaining(), ll);
      buffer.get(b, nn, slice);
      ll -= slice;
      nn += slice;
    }
  }


  private void ensureAvailable(int bytes) {
    // Loops because one refill may add fewer bytes than are needed.
    while (buffer.remaining() < bytes) {
      refillFromSource();
    }
  }


  public final int readUnsignedByte() {
    return readByte() & 0xff;
  }


  public final byte readByte() {
    ensureAvailable(1);
    return buffer.get();
  }


  public final int readUnsignedShort() {
    return readShort() & 0xFFFF;
  }


  public final short readShort() {
    ensureAvailable(2);
    return buffer.getShort();
  }


  public final int readInt() {
    ensureAvailable(4);
    return buffer.getInt();
  }


  public final long readUnsignedInt() {
    return readInt() & 0xFFFFFFFFL;
  }


  public final long readLong() {
    ensureAvailable(8);
    return buffer.getLong();
  }


  public final long getPosition() {
    // Offset of the next unread byte: for example, 4096 bytes taken in with 100 still unread gives
    // 3996.
    return bytesRead - buffer.remaining();
  }
}
