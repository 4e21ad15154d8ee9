/*
 * Reads a file through an asynchronous channel while keeping one read in flight, so the next chunk
 * is fetched while the current one is consumed. The constructor starts the first read at
 * filePosition. Each fillBuffer waits for that read, passes its byte count to onBytesRead, and
 * then starts the next read. Seeking first tries to move inside the buffered bytes, and falls back
 * to waiting on the pending read and trying again before it repositions the file.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.Checks;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public final class AsyncFileReader
extends BufferedSnapshotReader
{
  @NotNull
  private final AsynchronousFileChannel channel;
  @NotNull
  private Future<Integer> pendingRead;

  public AsyncFileReader(@NotNull File file, @NotNull ByteOrder order, int bufferSize)
  {
    super(order, bufferSize);
    try {
      this.channel = AsynchronousFileChannel.open(file.toPath(), StandardOpenOption.READ);
      // The first read is issued here, so fillBuffer always has a pending read to wait for.
      this.pendingRead = this.channel.read(this.readBuffer, this.filePosition);
    }
    catch(Throwable e) {throw rethrow(e);}
  }

  @Override
  public void close() throws IOException
  {
    try {
      this.channel.close();
    }
    catch(Throwable e) {throw rethrow(e);}
  }

  @Override
  protected void fillBuffer()
  {
    awaitPendingRead();
    // Runs after onBytesRead, so the new read starts at filePosition as onBytesRead left it.
    startRead();
  }

  private void awaitPendingRead()
  {
    try {
      int bytesRead;
      // Failures from get, such as interruption or an ExecutionException, are wrapped as
      // IOException before they are rethrown.
      try {bytesRead = this.pendingRead.get();}
      catch(Exception e) {throw new IOException(e);}
      onBytesRead(bytesRead);
    }
    catch(Throwable e) {throw rethrow(e);}
  }

  private void startRead()
  {
    this.pendingRead = this.channel.read(this.readBuffer, this.filePosition);
  }





  @Override
  public void skip(long forwardSkipCount)
  {
    // A negative count moves backward through seek, which rejects only a target below zero.
    seek(position() + forwardSkipCount);
  }

  @Override
  public void seek(long targetPosition)
  {
    if(targetPosition < 0) Checks.failNegative();
    if(skipWithinBuffer(targetPosition)) return;
    // Empties the buffer before the pending read completes.
    this.buffer.limit(0);

    // the pending read may already cover the target position
    awaitPendingRead();
    // If the completed read still does not contain the target, its bytes are dropped and the read
    // started next begins exactly at targetPosition.
    if(!skipWithinBuffer(targetPosition)) {
      this.buffer.limit(0);
      this.filePosition = targetPosition;
    }
    startRead();
  }

  private boolean skipWithinBuffer(long targetPosition)
  {
    long currentPosition = position();
    if(targetPosition == currentPosition) return true;
    long skipCount = targetPosition - currentPosition;
    // Example: position 100, buffer position 10, remaining 50. Target 130 gives skipCount 30,
    // which fits, so the buffer position becomes 40. Target 95 gives -5, so it becomes 5. Target
    // 160 needs 60, which does not fit, so the method returns false.
    if((skipCount > 0)? this.buffer.remaining() >= skipCount : this.buffer.position() >= -skipCount) {
      this.buffer.position(this.buffer.position() + (int)skipCount);
      return true;
    }
    return false;
  }

  /**
   * Throws x unchanged and never returns. Inferring T lets checked exceptions pass without being
   * declared.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x)
  throws T {throw (T) x;}
}
