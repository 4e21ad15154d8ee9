package com.alvero.dump.lookup;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

/// Direct-memory backed reader that keeps two buffers: raw and prepared.
/// * Read/write to chunk is always forward-only
/// * compact slides consumed data and appends new bytes read from raw
public abstract class BufferedSnapshotReader implements Closeable
{
  /**
   * The widest single read is readLong. The chunk must hold up to 7 leftover bytes plus a full raw
   * buffer.
   */
  private static final int SLACK = 8;

  /// Raw intake, wiped out on commitRead
  @NotNull protected final ByteBuffer rawBuffer; // raw read buffer, limit conveys numberOfBytesLoaded
  /// Prepared data; the extra slack holds the unconsumed bytes kept by the compaction.
  protected final @NotNull ByteBuffer chunk;
  protected long bytesConsumed;

  protected BufferedSnapshotReader(@NotNull ByteOrder order, int bufferSize) {
    this.bytesConsumed = 0;
    this.rawBuffer = ByteBuffer.allocateDirect(bufferSize);
    this.chunk = ByteBuffer.allocateDirect(bufferSize + SLACK);
    this.chunk.order(order);
    this.chunk.limit(0);
  }

  /**
   * actualRead is the count just loaded into rawBuffer. A negative count means end of file and
   * throws EOFException unchecked.
   */
  protected final void commitRead(int actualRead) {
    if (actualRead < 0) { throw sneakyThrow(new EOFException()); }

    // bytesConsumed counts bytes loaded from the file, not bytes handed to callers.
    this.bytesConsumed += actualRead;

    this.rawBuffer.flip();       // limit conveys bytesReadFromDisk
    // compact must come before put so leftover bytes stay ahead of new ones. The final flip leaves
    // chunk ready for reading.
    this.chunk.compact();        // move unconsumed chunk data to the front
    this.chunk.put(this.rawBuffer); // copy rawBuffer -> chunk/slack
    this.chunk.flip();           // we got unconsumed data + rawBuffer in chunk
    this.rawBuffer.clear();
  }

  protected abstract void refill();
  public abstract void advanceTo(long target);
  public abstract void skip(long n);

  // -------------------------- Interface

  public final void readFully(byte[] buf, int off, int len) {
    int offset = off;
    int remaining = len;
    while (remaining > 0) {
      if (!this.chunk.hasRemaining()) { refill(); }
      int take = Math.min(this.chunk.remaining(), remaining);
      this.chunk.get(buf, offset, take);
      remaining -= take;
      offset += take;
    }
  }

  private void ensureAvailable(int n) {
    // Loops because one refill may load fewer bytes than needed, and a value is never split across
    // refills.
    while (this.chunk.remaining() < n) { refill(); }
  }

  public final int readUnsignedByte() { return readByte() & 0xFF; }
  public final byte readByte() {
    ensureAvailable(1);
    return this.chunk.get();
  }

  public final int readUnsignedShort() { return readShort() & 0xFFFF; }
  public final short readShort() {
    ensureAvailable(2);
    return this.chunk.getShort();
  }

  public final int readInt() {
    ensureAvailable(4);
    return this.chunk.getInt();
  }

  public final long readUnsignedInt() {
    return readInt() & 0xFFFFFFFFL;
  }

  public final long readLong() {
    ensureAvailable(8);
    return this.chunk.getLong();
  }

  public final long position() {
    // For example, 1000 bytes loaded with 24 still unread in chunk gives position 976.
    return this.bytesConsumed - this.chunk.remaining();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
