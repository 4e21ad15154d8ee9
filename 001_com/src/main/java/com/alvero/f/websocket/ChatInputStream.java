/*
 * Blocking input stream for one chat. The handler's thread pushes frames through onFrame into a
 * LinkedBlockingQueue, and a reader thread drains them one frame at a time as currentFrame,
 * releasing each once it is consumed. signalEnd appends the shared empty EMPTY_FRAME, which the
 * reader turns into end of data, and an error frame is parsed into readError, which the next read
 * throws. Listeners kept in a copy-on-write array are told when data is queued or taken and when a
 * frame with flag 3 is used up. Fields are guarded by this object's lock, except that the blocking
 * poll runs outside it so onFrame can queue while a reader waits.
 */
package com.alvero.f.websocket;

import com.google.protobuf.InvalidProtocolBufferException;
import com.alvero.ssl.error.CursorException;
import com.alvero.ssl.error.CursorMessageException;
import com.alvero.protocol.generated.ErrorEnvelope;
import com.alvero.util2.Checks;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Thread-safe */
public final class ChatInputStream extends InputStream {

  /** Empty frame queued as the end-of-data marker. */
  @NotNull
  private static final MessageFrame EMPTY_FRAME = new MessageFrame(0, (byte) 0, Unpooled.EMPTY_BUFFER);

  /**
   * Replaced as a whole by compare-and-set, so notifications iterate a snapshot without locking.
   */
  @NotNull
  private final AtomicReference<ChatListener[]> listeners = new AtomicReference<>(ChatListener.NO_LISTENERS);
  @NotNull
  private final LinkedBlockingQueue<MessageFrame> frames = new LinkedBlockingQueue<>();
  /**
   * Partly read frame; while it is set, its payload is never empty.
   */
  @Nullable
  private transient MessageFrame currentFrame;
  /**
   * Set only while a reader is blocked in poll, so close can interrupt it.
   */
  @Nullable
  private transient Thread readerThread;
  /**
   * Set once the end marker is reached; later reads then return -1 without touching the queue.
   */
  private transient boolean eof;
  private transient boolean closed;
  /**
   * Once set, further frames are dropped and no second end marker is queued.
   */
  private transient boolean endReceived;
  /**
   * Applies to each wait for a frame, not to a whole read.
   */
  private int myReadTimeoutMs = WsSettings.getLongReadTimeout();

  @Nullable
  private CursorException readError;
  @Nullable
  private Chat chat;

  private transient long bytesRead;
  /**
   * Counts frames handed to onFrame, including ones later dropped, not frames consumed by readers.
   */
  private transient int framesRead;
  private transient int finalFrames;

  @NotNull
  public Chat getChat() {  Chat result = chat;  if (result == null) { Checks.fail(); } if (result == null) {  throw new IllegalStateException("Method must not return null"); } return result;}

  public void setChat(@Nullable Chat chat) {this.chat = chat;}

  /** Can be invoked from any thread. Can be invoked multiple times */
  public void addListener(@NotNull ChatListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    while (true) {
      final ChatListener[] oldListeners = listeners.get();
      final int length = oldListeners.length;
      final ChatListener[] newListeners = new ChatListener[length + 1];
      System.arraycopy(oldListeners, 0, newListeners, 0, length);
      newListeners[length] = listener;
      // If another thread swapped the array in the meantime, the loop rebuilds from the new array
      // and retries.
      if (listeners.compareAndSet(oldListeners, newListeners)) {
        return;
      }
    }
  }

  public void removeListener(@NotNull ChatListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    while (true) {
      final ChatListener[] oldListeners = listeners.get();
      if (oldListeners == ChatListener.NO_LISTENERS) {
        return;
      }
      int index = -1;
      final int length = oldListeners.length;
      for (int i = 0; i < length; i++) {
        // Compared by identity, so a listener added twice needs two removals.
        if (oldListeners[i] == listener) {
          index = i;
          break;
        }
      }
      if (index < 0) {
        return;
      }
      final ChatListener[] newListeners;
      if (length == 1) {
        newListeners = ChatListener.NO_LISTENERS;
      } else {
        newListeners = new ChatListener[length - 1];
        System.arraycopy(oldListeners, 0, newListeners, 0, index);
        // For example, removing index 1 of three copies element 0, then copies element 2 into slot
        // 1.
        System.arraycopy(oldListeners, index + 1, newListeners, index, length - index - 1);
      }
      if (listeners.compareAndSet(oldListeners, newListeners)) {
        return;
      }
    }
  }

  private void notifyOpened() {
    final ChatListener[] listeners = this.listeners.get();
    for (final ChatListener listener : listeners) {
      listener.onStreamOpen(this);
    }
  }

  private void notifyClosed() {
    final ChatListener[] listeners = this.listeners.get();
    for (final ChatListener listener : listeners) {
      listener.onStreamClose(this);
    }
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public int getFramesRead() {
    return framesRead;
  }

  public int getFinalFrames() {
    return finalFrames;
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  @Override
  public void close() {
    synchronized (this) {
      if (closed) {
        return;
      }
      closed = true;
      // Interrupting a reader blocked in poll makes it fail with an IOException instead of waiting
      // out the timeout.
      if (readerThread != null) {
        readerThread.interrupt();
      }
      if (currentFrame != null) {
        currentFrame.release();
        currentFrame = null;
      }
      MessageFrame frame;
      // Queued frames are released here because no reader will take them once the closed flag is
      // set.
      while ((frame = frames.poll()) != null) {
        frame.release();
      }
    }
    notifyOpened();
  }

  /**
   * Sets the read timeout in milliseconds. Default is {@link WsSettings#getLongReadTimeout()}.
   */
  public void setReadTimeout(int millis) {
    myReadTimeoutMs = millis;
  }

  @Override
  public synchronized int available() {
    MessageFrame current = currentFrame;
    // Unread bytes of the current frame plus everything queued.
    return (current != null ? current.getPayloadSize() : 0) + bufferedBytes();
  }

  public synchronized int bufferedBytes() {
    int result = 0;
    // Walks the whole queue on every call.
    for (final MessageFrame frame : frames) {
      result += frame.getPayloadSize();
    }
    return result;
  }

  @Override
  public int read() {
    checkOpen();
    final MessageFrame current = nextFrame();
    if (current == null) {return -1;}
    synchronized (this) {
      // Checked again because close may have run while nextFrame was waiting.
      checkOpen();
      short result = current.content().readUnsignedByte();
      bytesRead++;
      advanceFrame();
      return result;
    }
  }

  @Override
  public int read(@NotNull byte[] buf, int offset, int len) {
    if (buf == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkOpen();
    // A zero length returns 0 without waiting for data, even at end of stream.
    if (len == 0) {return 0;}
    final MessageFrame current = nextFrame();
    if (current == null) {return -1;}
    synchronized (this) {
      checkOpen();
      final ByteBuf content = current.content();
      // A read never spans frames, so it can return fewer bytes than asked. With 10 bytes left in
      // the frame and len 64, it returns 10.
      final int count = Math.min(content.readableBytes(), len);
      content.readBytes(buf, offset, count);
      bytesRead += count;
      advanceFrame();
      return count;
    }
  }

  private void advanceFrame() {
    // called while holding this stream's lock
    final MessageFrame current = currentFrame;
    if (current == null) {Checks.fail();}
    if (current.getPayloadSize() > 0) {
      return;
    }
    current.release();
    currentFrame = null;
    // A fully consumed frame with flag 3 ends the peer's data, so close listeners are told.
    if (current.isFlag3()) {
      notifyClosed();
    }
  }

  @Nullable
  private MessageFrame nextFrame() {
    if (eof) {return null;}
    synchronized (this) {
      checkOpen();
      final MessageFrame current = currentFrame;
      if (current != null) {
        if (current.getPayloadSize() <= 0) {Checks.fail();}
        return current;
      }
    }
    // Polled outside the lock, because holding it would stop onFrame from queuing the frame this
    // poll waits for.
    final MessageFrame frame = pollFrame();
    synchronized (this) {
      // After the wait, a close or a stored read error is reported instead of the frame.
      checkOpen();
      currentFrame = frame;
    }
    if (frame == null) {
      eof = true;
      return null;
    }
    if (frame.getPayloadSize() <= 0) {Checks.fail();}
    // Taking a frame shrinks the queue, so listeners can recompute buffered totals.
    notifyOpened();
    return frame;
  }

  @Nullable
  private MessageFrame pollFrame() {
    try {
      try {
        synchronized (this) {
          checkOpen();
          readerThread = Thread.currentThread();
        }
        final MessageFrame result;
        try {
          // A null result means the timeout passed with no frame, and that becomes an IOException.
          result = frames.poll(myReadTimeoutMs, TimeUnit.MILLISECONDS);
        } finally {
          synchronized (this) {
            readerThread = null;
          }
        }
        if (result == null) {
          throw new IOException("Read data timeout");
        }
        // an empty frame (such as the end marker) means end of data
        return result.getPayloadSize() > 0 ? result : null;
      } catch (InterruptedException e) {
        throw new IOException("Interrupted while reading data");
      }
    } catch (Throwable exception) {
      // Rethrows the checked IOException without declaring it, since the read overrides declare
      // none.
      throw sneakyThrow(exception);
    }
  }

  public void onFrame(@NotNull MessageFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Counted before any check, so dropped frames and error frames are counted too.
    framesRead++;
    if (frame.isFlag3()) {
      finalFrames++;
    }
    // Error frames are handled even after close or end, and only the first error is stored.
    if (frame.isFlag4()) {
      handleError(frame);
      return;
    }
    synchronized (this) {
      if (closed || endReceived) {
        frame.release();
        return;
      }
      // Empty frames are never queued, which keeps every current frame non-empty; their flags can
      // still end the data or notify close.
      if (frame.getPayloadSize() == 0) {
        frame.release();
        if (frame.isFlag2()) {
          signalEnd();
        }
        if (frame.isFlag3()) {
          notifyClosed();
        }
        return;
      }
      frames.add(frame);
      if (frame.isFlag2()) {
        signalEnd();
      }
    }
    // Called after leaving the lock, so the handler can recompute auto-read from the larger queue.
    notifyOpened();
  }

  private void checkOpen() {
    checkNotClosed();
    throwReadError();
  }

  private void checkNotClosed() {
    try {
      if (closed) {
        throw new IOException("Stream closed");
      }
    } catch (Throwable exception) {
      throw sneakyThrow(exception);
    }
  }

  private void throwReadError() {
    if (readError != null) {
      throw readError;
    }
  }

  private synchronized void handleError(@NotNull MessageFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      if (readError != null) {
        return;
      }
      final ByteBuffer buf = frame.content().nioBuffer();
      final String message = ErrorEnvelope.parseFrom(buf).getMessage();
      readError = new CursorMessageException(getChat(), message);
    } catch (InvalidProtocolBufferException e) {
      // An unparsable payload still ends the stream, with a generic message.
      readError = new CursorMessageException(getChat(), "Unknown error");
    } finally {
      frame.release();
      // Queues the end marker, so a reader blocked in poll wakes up and then throws the stored
      // error.
      signalEnd();
    }
  }

  public boolean isEof() {
    return eof;
  }

  public synchronized boolean isEndReceived() {
    return endReceived;
  }

  public synchronized void signalEnd() {
    if (endReceived) {
      return;
    }
    endReceived = true;
    frames.add(EMPTY_FRAME);
  }

  /** Throws {@code exception} without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
    // The cast is erased, so the original throwable propagates unchanged; the return type only
    // lets callers write throw.
    throw (T) exception;
  }
}
