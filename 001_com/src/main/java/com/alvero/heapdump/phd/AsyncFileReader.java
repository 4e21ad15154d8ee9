/*
 * Reads a file through an AsynchronousFileChannel while keeping one read in flight: the
 * constructor starts a read into rawBuffer at bytesRead, and each refill waits for it, passes the
 * byte count to compactAndFill and starts the next one. seekTo moves inside the buffered bytes
 * when it can; otherwise it waits for the outstanding read, checks again, and if the target is
 * still out of reach points bytesRead at it before reading again. Checked exceptions are rethrown
 * unchecked.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Future;

public final class AsyncFileReader extends BufferedInput {
  @NotNull private final AsynchronousFileChannel channel;
  @NotNull private Future<Integer> pendingRead;

  public AsyncFileReader(@NotNull File file, @NotNull ByteOrder byteOrder, int bufferSize) throws IOException {
    super(byteOrder, bufferSize);

    try {
      channel = AsynchronousFileChannel.open(file.toPath(), StandardOpenOption.READ);
      // Starts prefetching at once, so the first refill usually finds data ready.
      pendingRead = channel.read(rawBuffer, bytesRead);

    } catch (Throwable e) { throw rethrow(e); }
  }

  @Override public void close() {
    try {
      channel.close();
    } catch (Throwable e) { throw rethrow(e); }
  }

  @Override protected void refillFromSource() {
    // Waiting must come first, because the new read fills the same rawBuffer.
    awaitRead();
    startRead();
  }

  private void awaitRead() {
    try {
      int count;

      try {
        count = pendingRead.get().intValue();
      } catch (Exception e) {
        // Failures from Future.get, such as ExecutionException or InterruptedException, are
        // wrapped as an IOException.
        throw new IOException(e);
      }
      compactAndFill(count);

    } catch (Throwable e) { throw rethrow(e); }
  }

  private void startRead() {
    pendingRead = channel.read(rawBuffer, bytesRead);
  }

  @Override public void skipBytes(long p) {
    seekTo(getPosition() + p);
  }

  @Override public void seekTo(long position) {
    Preconditions2.requireNonNegative(position);

    if (canSeekInBuffer(position)) return;

    // Drops the visible bytes so that only the awaited read's data is checked on the second try.
    buffer.limit(0);
    awaitRead();

    if (!canSeekInBuffer(position)) {
      buffer.limit(0);
      bytesRead = position;
    }

    // Always leaves a read in flight, starting either where reading left off or at the new
    // position.
    startRead();
  }

  private boolean canSeekInBuffer(long p) {
    long lastPosition = getPosition();

    if (p == lastPosition) return true;
    long i = p - lastPosition;

    // For example, at position 100 a target of 150 fits if at least 50 bytes remain, and a target
    // of 40 fits if buffer.position() is at least 60.
    if (((i > 0) && (buffer.remaining() >= i))
            || ((i < 0) && (buffer.position() >= -i))) {
      buffer.position(buffer.position() + (int) i);
      return true;
    }
    return false;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
