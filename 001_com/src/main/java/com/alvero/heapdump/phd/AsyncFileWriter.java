/*
 * Writes a file sequentially from longs in a chosen byte order, using two direct buffers: one
 * fills while an asynchronous channel writes the other. writeLong fills the current buffer and
 * flushes when it is full. flush waits for the prior write, swaps the buffers and starts writing
 * the filled one at filePosition. Waiting also resubmits any partial write and advances
 * filePosition, so at most one write is in flight. close must be called to push out the last
 * partly filled buffer.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Future;

/**
 * Sequential output file writer with double buffering.
 *
 * @see AsyncFileReader
 */
final class AsyncFileWriter {
  public static final int BUFFER_SIZE = 131072;
  private final AsynchronousFileChannel channel;
  private ByteBuffer writeBuffer;
  private Future<Integer> pendingWrite;
  private ByteBuffer flushingBuffer;
  /**
   * File offset for the next write; it is advanced only after a write completes, inside
   * awaitPendingWrite.
   */
  private long filePosition;


  @SneakyThrows
  public AsyncFileWriter(@NotNull File file, @NotNull ByteOrder byteOrder) throws IOException {
    filePosition = 0L;
    channel = AsynchronousFileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
    // Each buffer holds 131072 * 8 = 1048576 bytes, a multiple of 8, so putLong never meets a
    // partly full tail before the full-buffer check.
    final int BUFFER_SIZE = AsyncFileWriter.BUFFER_SIZE * 8;
    flushingBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    flushingBuffer.order(byteOrder);
    writeBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    writeBuffer.order(byteOrder);
  }


  @SneakyThrows
  public synchronized void close() throws IOException {
    try {
      flush();
      awaitPendingWrite();
    } finally {
      channel.close();
    }
  }


  public void writeLong(long v) throws IOException {
    writeBuffer.putLong(v);

    if (!writeBuffer.hasRemaining()) {
      flush();
    }
  }


  public void flush() {
    awaitPendingWrite();

    writeBuffer.flip();
    {
      ByteBuffer buf = flushingBuffer;
      flushingBuffer = writeBuffer;
      writeBuffer = buf;
    }
    pendingWrite = channel.write(flushingBuffer, filePosition);
    writeBuffer.clear();
  }


  @SneakyThrows
  private void awaitPendingWrite() {
    Future<Integer> wr = pendingWrite;
    if (wr == null) {
      return;
    }

    while (true) {
      int n;
      try {
        n = wr.get();
      } catch (Exception e) {
        throw new IOException(e);
      }

      if (n < 0) {
        throw new IOException("Write failed: bytes=" + n);
      }

      filePosition += n;
      if (!flushingBuffer.hasRemaining()) {
        return;
      }

      wr = channel.write(flushingBuffer, filePosition);
      pendingWrite = wr;
    }
  }
}
