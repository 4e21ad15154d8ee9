/*
 * Streams longs to a file through two direct buffers that swap roles, so one fills while an
 * asynchronous channel writes the other. writeLong fills writeBuffer and calls flush when it is
 * full. flush waits for the previous write, swaps the buffers and starts writing the filled one at
 * filePosition. awaitPendingWrite advances filePosition by each completed write and resubmits the
 * rest after a partial write. close must come last: it flushes, waits for the final write, then
 * closes the channel.
 */
package com.alvero.dump.lookup;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

final class AsyncFileWriter {
  public static final int BUFFER_SIZE = 128 * 1024;

  private final AsynchronousFileChannel channel;

  private ByteBuffer writeBuffer;        // being filled
  private Future<Integer> pendingWrite;  // active flush, null if none
  private ByteBuffer flushBuffer;        // being written
  private long filePosition;

  public AsyncFileWriter(@NotNull File f, @NotNull ByteOrder endian) throws IOException {
    this.filePosition = 0;
    try {
      this.channel = AsynchronousFileChannel.open(f.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
      // Each buffer holds 8 * 128 KiB = 1,048,576 bytes, a multiple of 8, so exactly 131,072 longs
      // fill it and putLong never overflows.
      this.flushBuffer = ByteBuffer.allocateDirect(8 * BUFFER_SIZE);
      this.flushBuffer.order(endian);
      this.writeBuffer = ByteBuffer.allocateDirect(8 * BUFFER_SIZE);
      this.writeBuffer.order(endian);
    }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  public synchronized void close() throws IOException {
    try {
      try {
        this.flush(); // flush any pending data in the buffer
        this.awaitPendingWrite(); // wait for the last async write to be completed
      } finally {
        // close the channel
        this.channel.close();
      }
    }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  public void writeLong(long value) throws IOException {
    this.writeBuffer.putLong(value);
    if (!this.writeBuffer.hasRemaining()) { this.flush(); }
  }

  public void flush() {
    this.awaitPendingWrite();

    // hand off full buffer
    this.writeBuffer.flip();
    ByteBuffer tmp = this.flushBuffer;
    this.flushBuffer = this.writeBuffer;
    this.writeBuffer = tmp;

    // kick off new write
    this.pendingWrite = this.channel.write(this.flushBuffer, this.filePosition);
    this.writeBuffer.clear();
  }

  private void awaitPendingWrite() {
    try {
      if (this.pendingWrite == null) {
        return;
      }

      while (true) {
        // wait for flush to finish
        int bytes;
        try {
          bytes = this.pendingWrite.get();
        }
        catch (Exception e) {
          throw new IOException(e);
        }

        // check bytesWritten
        if (bytes < 0) {
          throw new IOException("Write failed: bytes=" + bytes);
        }
        this.filePosition += bytes;

        // loop if partial write
        if (!this.flushBuffer.hasRemaining()) { return; }

        // A partial write leaves flushBuffer's position after the bytes written, so the retry
        // sends just the rest at the advanced offset.
        this.pendingWrite = this.channel.write(this.flushBuffer, this.filePosition);
      }
    }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  /**
   * Rethrows a checked exception undeclared; the RuntimeException return type lets callers write
   * throw sneakyThrow(e) so the compiler sees the path end.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
