package com.alvero.dump.lookup;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

/// Direct-memory backed reader that keeps two buffers: raw and prepared.
/// * Read/write to buffer is always forward-only
/// * compact slides consumed data and appends new bytes read from raw
public abstract class BufferedSnapshotReader implements Closeable
{
  /**
   * The widest single read is readLong. The buffer must hold up to 7 leftover bytes plus a full raw
   * buffer.
   */
  private static final int SLACK = 8;

  /// Raw intake, wiped out on onBytesRead
  @NotNull protected final ByteBuffer readBuffer; // raw read buffer, limit conveys numberOfBytesLoaded
  /// Prepared data; the extra slack holds the unconsumed bytes kept by the compaction.
  protected final @NotNull ByteBuffer buffer;
  protected long filePosition;

  protected BufferedSnapshotReader(@NotNull ByteOrder order, int bufferSize) {
    this.filePosition = 0;
    this.readBuffer = ByteBuffer.allocateDirect(bufferSize);
    this.buffer = ByteBuffer.allocateDirect(bufferSize + SLACK);
    this.buffer.order(order);
    this.buffer.limit(0);
  }

  /**
   * actualRead is the count just loaded into readBuffer. A negative count means end of file and
   * throws EOFException unchecked.
   */
  protected final void onBytesRead(int actualRead) {
    if (actualRead < 0) { throw sneakyThrow(new EOFException()); }

    // filePosition counts bytes loaded from the file, not bytes handed to callers.
    this.filePosition += actualRead;

    this.readBuffer.flip();       // limit conveys bytesReadFromDisk
    // compact must come before put so leftover bytes stay ahead of new ones. The final flip leaves
    // buffer ready for reading.
    this.buffer.compact();        // move unconsumed buffer data to the front
    this.buffer.put(this.readBuffer); // copy readBuffer -> buffer/slack
    this.buffer.flip();           // we got unconsumed data + readBuffer in buffer
    this.readBuffer.clear();
  }

  protected abstract void fillBuffer();
  public abstract void seek(long target);
  public abstract void skip(long n);

  // -------------------------- Interface

  public final void readFully(byte[] buf, int off, int len) {
    int offset = off;
    int remaining = len;
    while (remaining > 0) {
      if (!this.buffer.hasRemaining()) { fillBuffer(); }
      int take = Math.min(this.buffer.remaining(), remaining);
      this.buffer.get(buf, offset, take);
      remaining -= take;
      offset += take;
    }
  }

  private void ensureAvailable(int n) {
    // Loops because one fillBuffer may load fewer bytes than needed, and a value is never split across
    // refills.
    while (this.buffer.remaining() < n) { fillBuffer(); }
  }

  public final int readUnsignedByte() { return readByte() & 0xFF; }
  public final byte readByte() {
    ensureAvailable(1);
    return this.buffer.get();
  }

  public final int readUnsignedShort() { return readShort() & 0xFFFF; }
  public final short readShort() {
    ensureAvailable(2);
    return this.buffer.getShort();
  }

  public final int readInt() {
    ensureAvailable(4);
    return this.buffer.getInt();
  }

  public final long readUnsignedInt() {
    return readInt() & 0xFFFFFFFFL;
  }

  public final long readLong() {
    ensureAvailable(8);
    return this.buffer.getLong();
  }

  public final long position() {
    // For example, 1000 bytes loaded with 24 still unread in buffer gives position 976.
    return this.filePosition - this.buffer.remaining();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
