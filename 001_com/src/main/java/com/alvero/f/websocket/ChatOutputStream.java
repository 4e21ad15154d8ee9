/*
 * Buffers writes for one chat into a fixed-size buffer and sends each full buffer as a
 * MessageFrame for the chat id, waiting until the channel has written it. The first frame carries
 * flag 1, and close sends a last frame with flag 2 even when it is empty.
 */
package com.alvero.f.websocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** Not thread-safe */
public final class ChatOutputStream extends OutputStream {

  @NotNull
  private final Channel channel;
  private final int chatId;
  @NotNull
  private ByteBuf buffer;
  private long bytesWritten;
  private int framesWritten;
  private boolean closed;

  public ChatOutputStream(@NotNull Channel channel, int id) {
    this.channel = channel;
    this.chatId = id;
    buffer = newBuffer();
  }

  @NotNull
  private ByteBuf newBuffer() {
    final int capacity = WsSettings.getChatFrameLength();
    // Initial and maximum capacity are equal, so writableBytes hits zero exactly when the buffer
    // is full.
    final ByteBuf result = channel.alloc().buffer(capacity, capacity);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public long getBytesWritten() {return bytesWritten;}

  public int getFramesWritten() {return framesWritten;}

  public int getBufferCapacity() {return buffer.maxCapacity();}

  @Override
  public void write(int b) {
    // Writes after close are dropped without error.
    if (closed) {return;}
    if (buffer.writableBytes() == 0) {
      flushFrame(false);
    }
    buffer.writeByte(b);
    bytesWritten++;
  }

  @Override
  public void flush() {
    // frames are sent when the buffer is full and on close
  }

  public void flushFrame(boolean flag3) {
    try {
      // An empty buffer is skipped unless the send is forced, so close still sends an empty last
      // frame.
      if (buffer.readableBytes() == 0 && !flag3) {return;}
      byte flags = 0;
      if (framesWritten == 0) {flags |= 1;} // first frame
      if (closed) {flags |= 2;} // last frame
      final MessageFrame frame = new MessageFrame(chatId, flags, buffer);
      final ChannelFuture future = channel.writeAndFlush(frame);
      try {
        future.syncUninterruptibly();
      } catch (Throwable e) {
        throw new IOException(e);
      } finally {
        // Runs even when the write fails, so the sent buffer, now owned by the frame, is never
        // reused.
        framesWritten++;
        buffer = newBuffer();
      }
    } catch (Throwable exception) {
      throw sneakyThrow(exception);
    }
  }

  @Override
  public void close() {
    if (closed) {return;}
    closed = true;
    try {
      flushFrame(true);
    } finally {
      // Releases the fresh buffer that flushFrame allocated, which is never sent.
      buffer.release();
    }
  }

  /** Throws {@code exception} without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
    throw (T) exception;
  }
}
