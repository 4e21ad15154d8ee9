/*
 * Represents one chat multiplexed over the handler's channel under a fixed id. The handler feeds
 * inbound frames through onFrame into the input stream, and the output stream turns writes into
 * frames for the same id. error() sends an ErrorEnvelope frame and start() sends an empty frame,
 * and both then disconnect. disconnect closes both streams and unregisters the chat from the
 * handler. The closed flag makes error, start and disconnect do their work at most once.
 */
package com.alvero.f.websocket;

import com.alvero.ssl.error.CursorIoException;
import com.alvero.protocol.generated.ErrorEnvelope;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class Chat implements WsSession {

  private final int id;
  @NotNull
  private final ChatChannelHandler handler;
  /**
   * Counted before delivery, so the handler can tell when a frame with the first flag arrives
   * after earlier frames.
   */
  private int receivedFrames;
  @NotNull
  private final ChatInputStream input;
  @NotNull
  private final ChatOutputStream output;
  private boolean closed;

  public Chat(@NotNull ChatChannelHandler handler, int id) {
    this.handler = handler;
    input = new ChatInputStream();
    // The back-reference must be set at once, because the input stream's getChat fails without it
    // and error frames use it.
    input.setChat(this);
    // Fails if the handler has no channel attached yet, so attach must come before any chat is
    // created.
    output = new ChatOutputStream(handler.requireChannel(), id);
    this.id = id;
  }

  /** See {@link MessageFrame#getMessageId()}. */
  @Override
  public int getId() {return id;}

  @Override
  @NotNull
  public ChatInputStream getProduct() {
    final ChatInputStream result = input;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;}

  /** Stream of the data sent to the peer. */
  @Override
  @NotNull
  public ChatOutputStream getConfig() {   final ChatOutputStream result = output;   if (result == null) {  throw new IllegalStateException("Method must not return null"); } return result;}

  @Override
  public void error(@NotNull String message) {
    if (message == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (closed) {return;}
    try {
      final ByteBuf data = Unpooled.buffer();
      final OutputStream stream = new ByteBufOutputStream(data);
      ErrorEnvelope.newBuilder().setMessage(message).build().writeTo(stream);
      // The buffer is handed to the frame. If writing the envelope throws, the finally block still
      // disconnects.
      handler.requireChannel().writeAndFlush(new MessageFrame(id, (byte) 8, data));
    } catch (IOException e) {
      throw new CursorIoException(this, e);
    } finally {
      disconnect();
    }
  }

  @Override
  public void start() {
    if (closed) {return;}
    handler.requireChannel().writeAndFlush(new MessageFrame(id, (byte) 16, Unpooled.EMPTY_BUFFER));
    disconnect();
  }

  public boolean isClosed() {
    return closed;
  }

  @Override
  public void disconnect() {
    if (closed) {return;}
    closed = true;
    // Input is closed first, which wakes any blocked reader. closeChat runs last in a finally
    // block, so the chat leaves the handler's map even when a close throws.
    try {
      input.close();
    } finally {
      try {
        output.close();
      } catch (Exception e) {
        // close() may throw an undeclared IOException, which is ignored
        if (!(e instanceof IOException)) {
          throw e;
        }
      } finally {
        handler.closeChat(this);
      }
    }
  }

  public int getReceivedFrames() {
    return receivedFrames;
  }

  public void onFrame(@NotNull MessageFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    receivedFrames++;
    input.onFrame(frame);
  }

  @NotNull
  public Channel getChannel() {
    final Channel result = handler.requireChannel();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
