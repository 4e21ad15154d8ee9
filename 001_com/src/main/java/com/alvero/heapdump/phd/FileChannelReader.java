/*
 * Reads a file through a FileChannel with positional reads at bytesRead, filling rawBuffer only
 * when the buffered bytes run out. seekTo moves inside the buffered bytes when the target is
 * within them; otherwise it empties the buffer and sets bytesRead, so the next refill reads from
 * the target. Checked exceptions are rethrown unchecked.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

public final class FileChannelReader extends BufferedInput {
  @NotNull private final FileChannel channel;

  public FileChannelReader(@NotNull File file, @NotNull ByteOrder byteOrder, int bufferSize) {
    super(byteOrder, bufferSize);

    try {
      channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);

    } catch (Throwable e) { throw rethrow(e); }
  }

  @Override public void close() {
    try {
      channel.close();
    } catch (Throwable t) { throw rethrow(t); }
  }

  @Override protected void refillFromSource() {
    int count;

    try {
      try {
        // A positional read leaves the channel's own position unchanged, so bytesRead alone
        // decides where data comes from.
        count = channel.read(rawBuffer, bytesRead);
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        // IOException passes through unchanged, while any other exception is wrapped.
        throw new IOException(e);
      }

      compactAndFill(count);
    } catch (Throwable t) { throw rethrow(t); }
  }

  @Override public void skipBytes(long p) {
    seekTo(getPosition() + p);
  }

  @Override public void seekTo(long position) {
    Preconditions2.requireNonNegative(position);
    long lastPosition = getPosition();

    if (position == lastPosition) return;
    long i = position - lastPosition;

    if (((i > 0) && (buffer.remaining() >= i))
            || ((i < 0) && (buffer.position() >= -i))) {
      buffer.position(buffer.position() + (int) i);
      return;
    }

    // With a limit of 0 nothing is left to read, so the next access refills from the new
    // bytesRead.
    buffer.limit(0);
    bytesRead = position;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
