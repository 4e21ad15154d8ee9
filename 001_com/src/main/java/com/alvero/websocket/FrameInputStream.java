/*
 * Turns DataFrames pushed in by addFrame into a blocking InputStream for one stream. A producer
 * queues frames under the object lock. A reader takes them one at a time through peekFrame and
 * pollFrame and consumes bytes from currentFrame until it is empty. A zero-length frame, END_FRAME
 * in particular, ends the data and latches eofReached, while a control frame records pendingError,
 * which each later checkOpen throws. close() may run on any thread: it interrupts a blocked reader
 * and releases held frames, and listeners in a copy-on-write array hear of new data and of masked
 * frames running out.
 */
package com.alvero.websocket;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requirePositive;

import com.google.protobuf.InvalidProtocolBufferException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.errors.ContextException;
import com.alvero.errors.MessageException;
import com.alvero.protocol.generated.ErrorEnvelope;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

/**
 * Input stream on top of the frames received via a particular chat (substream).
 */
public final class FrameInputStream extends InputStream {
  /**
   * Zero-length sentinel queued by queueEndMarker; pollFrame maps it to null, which the reader
   * treats as end of stream.
   */
  private static final @NotNull DataFrame END_FRAME = new DataFrame(
      0
      , (byte) 0
      , Unpooled.EMPTY_BUFFER);

  /**
   * Replaced, never mutated, so notifiers iterate a snapshot without locking while add and remove
   * retry through compareAndSet.
   */
  private final @NotNull AtomicReference<StreamListener[]> listeners =
      new AtomicReference<>(StreamListener.NO_LISTENERS);
  private final @NotNull LinkedBlockingQueue<DataFrame> frameQueue = new LinkedBlockingQueue<>();
  /**
   * Frame being consumed; it is non-null only while it still has unread bytes, since
   * releaseExhaustedFrame drops it at zero.
   */
  private transient @Nullable2 DataFrame currentFrame;
  /**
   * Set while a thread waits in pollFrame so close() can interrupt it.
   */
  private transient @Nullable2 Thread readerThread;
  /**
   * Once set, later reads return -1 at once without touching the queue; nothing resets it.
   */
  private transient boolean eofReached;
  private transient boolean closed;
  /**
   * Stops a second end marker and makes addFrame drop frames that arrive after the marker.
   */
  private transient boolean endQueued;

  /**
   * Milliseconds pollFrame waits for a frame before failing with a timeout.
   */
  private int myReadTimeoutMs = WsConfig.longReadTimeout();
  private @Nullable2 ContextException pendingError;
  private @Nullable2 MultiplexedStream stream;
  private transient long bytesRead;
  private transient int framesReceived;
  private transient int endFramesReceived;

  public FrameInputStream() {
  }

  public @NotNull MultiplexedStream getStream() {
    return requireNonNull(stream);
  }

  public void setStream(final @Nullable2 MultiplexedStream stream) {
    this.stream = stream;
  }

  /**
   * Copy-on-write append: builds a copy one longer and retries if another thread swapped the array
   * meanwhile. Adding the same listener twice registers it twice.
   */
  public void addListener(final @NotNull StreamListener listener) {
    while (true) {
      final StreamListener[] oldListeners = listeners.get();
      final int oldLength = oldListeners.length;
      final StreamListener[] newListeners = new StreamListener[oldLength + 1];
      System.arraycopy(oldListeners, 0, newListeners, 0, oldLength);
      newListeners[oldLength] = listener;

      if (listeners.compareAndSet(oldListeners, newListeners)) {
        break;
      }
    }
  }

  /**
   * Removes only the first entry identical (==) to listener; a miss or an empty array returns
   * without change. Emptying the array reinstalls the shared NO_LISTENERS so the check below keeps
   * working by identity.
   */
  public void removeListener(final @NotNull StreamListener listener) {
    while (true) {
      final StreamListener[] oldListeners = listeners.get();

      if (oldListeners == StreamListener.NO_LISTENERS) {
        break;
      }

      final int oldLength = oldListeners.length;
      int position = -1;

      for (int i = 0; i < oldLength; i++) {
        if (oldListeners[i] == listener) {
          position = i;
          break;
        }
      }

      if (position < 0) {
        break;
      }

      StreamListener[] newListeners;

      if (oldLength == 1) {
        newListeners = StreamListener.NO_LISTENERS;
      } else {
        newListeners = new StreamListener[oldLength - 1];
        System.arraycopy(oldListeners, 0, newListeners, 0, position);

        // Shifts the tail left over the removed slot; for length 4 and position 1, elements 2..3
        // move to 1..2.
        System.arraycopy(
            oldListeners, position + 1, newListeners, position, oldLength - position - 1);
      }

      if (listeners.compareAndSet(oldListeners, newListeners)) {
        break;
      }
    }
  }

  private void notifyDataAvailable() {
    final StreamListener[] listeners = this.listeners.get();

    for (final StreamListener listener : listeners) {
      listener.onDataAvailable(this);
    }
  }

  private void notifyEndOfStream() {
    final StreamListener[] listeners = this.listeners.get();

    for (final StreamListener listener : listeners) {
      listener.onEndOfStream(this);
    }
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public int getFramesReceived() {
    return framesReceived;
  }

  public int getEndFramesReceived() {
    return endFramesReceived;
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  /**
   * Idempotent; once closed, every read path throws "Stream closed".
   */
  @Override
  public void close() {
    synchronized (this) {
      if (closed) {
        return;
      }

      closed = true;

      // Wakes a reader blocked in frameQueue.poll, which then fails with the interruption
      // IOException.
      if (readerThread != null) {
        readerThread.interrupt();
      }

      if (currentFrame != null) {
        currentFrame.release();
        currentFrame = null;
      }

      // Drains and releases every queued frame, END_FRAME included, so no queued buffer stays
      // referenced.
      for (; ; ) {
        final DataFrame frame = frameQueue.poll();

        if (frame == null) {
          break;
        }

        frame.release();
      }
    }

    // Called outside the lock; listeners already see closed set.
    notifyDataAvailable();
  }

  public void setReadTimeout(final int readTimeoutMs) {
    myReadTimeoutMs = readTimeoutMs;
  }

  /**
   * Unread bytes of the current frame plus all queued payloads; 3 left in the current frame and
   * queued frames of 10 and 5 give 18.
   */
  @Override
  public synchronized int available() {
    final DataFrame frame = currentFrame;
    return (frame != null ? frame.getPayloadLength() : 0) + getBufferedBytes();
  }

  public synchronized int getBufferedBytes() {
    int result = 0;

    for (final DataFrame frame : frameQueue) {
      result += frame.getPayloadLength();
    }

    return result;
  }

  @Override
  public int read() {
    checkOpen();
    final DataFrame frame = peekFrame();

    if (frame == null) {
      return -1;
    }

    // Checked again under the lock because close() or a remote error may land while peekFrame
    // blocks.
    synchronized (this) {
      checkOpen();
      final int result = frame.content().readUnsignedByte();
      bytesRead += 1;
      releaseExhaustedFrame();
      return result;
    }
  }

  @Override
  public int read(final @NotNull byte[] buf,
                  final int off,
                  final int len) {
    checkOpen();

    // Returning 0 here avoids blocking on the queue for a zero-length request.
    if (len == 0) {
      return 0;
    }

    final DataFrame frame = peekFrame();

    if (frame == null) {
      return -1;
    }

    synchronized (this) {
      checkOpen();
      final ByteBuf buffer = frame.content();
      // A call never spans frames: asking for 10 bytes with 4 left in the current frame returns 4.
      final int amount = Math.min(buffer.readableBytes(), len);
      buffer.readBytes(buf, off, amount);
      bytesRead += amount;
      releaseExhaustedFrame();
      return amount;
    }
  }

  /**
   * Precondition: currentFrame is set. getPayloadLength() is taken as the unread remainder; at
   * zero the frame is released and, if masked, end of stream is announced.
   */
  private void releaseExhaustedFrame() {
    final DataFrame frame = requireNonNull(currentFrame);

    if (frame.getPayloadLength() > 0) {
      return;
    }

    frame.release();
    currentFrame = null;

    if (frame.isMasked()) {
      notifyEndOfStream();
    }
  }

  /**
   * Returns the current frame or blocks for the next one; a null from pollFrame means a
   * zero-length frame or the end marker arrived, so eofReached latches.
   */
  private @Nullable2 DataFrame peekFrame() {
    if (eofReached) {
      return null;
    }

    synchronized (this) {
      checkOpen();
      final DataFrame frame = currentFrame;

      if (frame != null) {
        //Ensure we have at least one byte otherwise the caller would get EOF illegally
        requirePositive(frame.getPayloadLength());
        return frame;
      }
    }

    // Polls outside the lock so addFrame and close() can take it while this thread waits.
    DataFrame frame = pollFrame();

    synchronized (this) {
      checkOpen();
      currentFrame = frame;
    }

    if (frame == null) {
      eofReached = true;
      return null;
    } else {
      requirePositive(frame.getPayloadLength());
    }

    // Listeners hear of each frame that becomes current, not only of frames added by addFrame.
    notifyDataAvailable();
    return frame;
  }

  /**
   * SneakyThrows lets the checked IOException escape although read() declares none.
   */
  @SneakyThrows
  private @Nullable2 DataFrame pollFrame() {
    try {
      synchronized (this) {
        checkOpen();
        readerThread = Thread.currentThread();
      }

      try {
        final DataFrame frame = frameQueue.poll(myReadTimeoutMs, TimeUnit.MILLISECONDS);

        if (frame == null) {
          throw new IOException("Read data timeout");
        }

        // Zero-length frames become null, the end-of-stream signal for peekFrame.
        return frame.getPayloadLength() > 0 ? frame : null;
      } finally {
        synchronized (this) {
          readerThread = null;
        }
      }
    } catch (final InterruptedException e) {
      throw new IOException("Interrupted while reading data");
    }
  }

  public void addFrame(final @NotNull DataFrame frame) {
    // Counters go up for every frame, including ones dropped below.
    framesReceived++;

    if (frame.isMasked()) {
      endFramesReceived++;
    }

    final boolean any = frame.isControl();

    //Error frames carry an ErrorEnvelope; handleRemoteError records it and queues the end marker
    if (any) {
      handleRemoteError(frame);
      return;
    }

    synchronized (this) {
      if (closed || endQueued) {
        //It is too late to add frames: the stream is closed.
        frame.release();
        return;
      }

      // Zero-payload data frames are never queued, since the reader would take them as EOF; only
      // their isCompressed and isMasked effects remain.
      if (frame.getPayloadLength() == 0) {
        frame.release();

        if (frame.isCompressed()) {
          queueEndMarker();
        }

        if (frame.isMasked()) {
          notifyEndOfStream();
        }

        return;
      }

      // A frame with isCompressed() set is the last one: the end marker follows it and later
      // frames are dropped.
      frameQueue.add(frame);

      if (frame.isCompressed()) {
        queueEndMarker();
      }
    }

    // Notified outside the lock, and only when a frame was queued.
    notifyDataAvailable();
  }

  private void checkOpen() {
    checkNotClosed();
    checkError();
  }

  @SneakyThrows
  private void checkNotClosed() {
    if (closed) {
      throw new IOException("Stream closed");
    }
  }

  /**
   * pendingError is thrown as is, so every read after a remote error fails with the same
   * exception.
   */
  private void checkError() {
    if (pendingError != null) {
      throw pendingError;
    }
  }

  /**
   * Keeps only the first error; a payload that does not parse as an ErrorEnvelope yields "Unknown
   * error". The finally block releases the frame and queues the end marker, waking a blocked
   * reader so its next checkOpen throws the error.
   */
  private synchronized void handleRemoteError(final @NotNull DataFrame frame) {
    try {
      if (pendingError != null) {
        return;
      }

      final ErrorEnvelope envelope = ErrorEnvelope.parseFrom(frame.content().nioBuffer());
      pendingError = new MessageException(getStream(), envelope.getMessage());
    } catch (final InvalidProtocolBufferException e) {
      pendingError = new MessageException(getStream(), "Unknown error");
    } finally {
      frame.release();
      queueEndMarker();
    }
  }

  public boolean isEof() {
    return eofReached;
  }

  public synchronized boolean isEndQueued() {
    return endQueued;
  }

  /**
   * Idempotent, so addFrame and handleRemoteError can both call it without queueing two markers.
   */
  public synchronized void queueEndMarker() {
    if (endQueued) {
      return;
    }

    endQueued = true;
    frameQueue.add(END_FRAME);
  }
}
