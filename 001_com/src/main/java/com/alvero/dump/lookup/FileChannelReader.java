/*
 * Synchronous counterpart of the asynchronous reader. fillBuffer does a blocking positional read
 * at filePosition on each call and hands the count to onBytesRead. seek moves within the buffered
 * bytes when it can. Otherwise it empties the buffer and records the target as the new file
 * position, which the next fill reads from.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.Checks;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

public final class FileChannelReader
extends BufferedSnapshotReader
{
  @NotNull
  private final FileChannel channel;

  public FileChannelReader(@NotNull File file, @NotNull ByteOrder order, int bufferSize)
  {
    super(order, bufferSize);
    try {this.channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);}
    catch(Throwable e) {throw rethrow(e);}
  }

  @Override
  public void close()
  {
    try {this.channel.close();}
    catch(Throwable e) {throw rethrow(e);}
  }

  @Override
  protected void fillBuffer()
  {
    try {
      int bytesRead;
      // A positional read leaves the channel's own position alone. An IOException passes through
      // as is, and any other exception is wrapped.
      try {bytesRead = this.channel.read(this.readBuffer, this.filePosition);}
      catch(IOException e) {throw e;}
      catch(Exception e) {throw new IOException(e);}
      onBytesRead(bytesRead);
    }
    catch(Throwable e) {throw rethrow(e);}
  }





  @Override
  public void skip(long forwardSkipCount)
  {
    seek(position() + forwardSkipCount);
  }

  @Override
  public void seek(long targetPosition)
  {
    if(targetPosition < 0) Checks.failNegative();
    long currentPosition = position();
    if(targetPosition == currentPosition) return;
    long skipCount = targetPosition - currentPosition;
    // Example: position 200, buffer position 4, remaining 10. Target 208 moves the buffer position
    // to 12, while target 220 falls through to the reposition below.
    if((skipCount > 0)? this.buffer.remaining() >= skipCount : this.buffer.position() >= -skipCount) {
      this.buffer.position(this.buffer.position() + (int)skipCount);
      return;
    }
    // Dropping the buffered bytes makes the next fillBuffer read from targetPosition.
    this.buffer.limit(0);
    this.filePosition = targetPosition;
  }

  /**
   * Throws x unchanged so checked exceptions escape undeclared. The call never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x)
  throws T {throw (T) x;}
}
