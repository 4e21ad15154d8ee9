/*
 * Binds one stream id on a ChatChannelHandler's channel to a FrameInputStream fed by receiveFrame
 * and a ChatOutputStream for outgoing data. error() and start() each write a last frame,
 * FLAG_ERROR with an ErrorEnvelope or an empty FLAG_CLOSE, then call shutdown(), which closes both
 * streams and deregisters through closeChat. The closed flag turns all three into no-ops
 * afterwards.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.errors.ContextIoException;
import com.alvero.protocol.generated.ErrorEnvelope;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.io.IOException;

/**
 * Agent connection carried as one stream of a multiplexed channel.
 */
public final class MultiplexedStream implements AgentConnection {

  private final int streamId;
  private int frameCount;
  private final @NotNull ChatChannelHandler connection;
  private final @NotNull FrameInputStream inputStream;
  private final @NotNull ChatOutputStream outputStream;
  private boolean closed;

  public MultiplexedStream(final @NotNull ChatChannelHandler connection,
                           final int streamId) {
    this.connection = connection;
    this.inputStream = new FrameInputStream();
    // Gives the input stream its owner, which handleRemoteError uses as context for
    // MessageException.
    this.inputStream.setStream(this);
    this.outputStream = new ChatOutputStream(connection.requireChannel(), streamId);
    this.streamId = streamId;
  }

  @Override
  public int getId() {
    return streamId;
  }

  @Override
  public @NotNull FrameInputStream getSender() {
    return inputStream;
  }

  @Override
  public @NotNull ChatOutputStream getReceiver() {
    return outputStream;
  }

  @Override
  public void error(final @NotNull String message) {
    if (closed) {
      return;
    }

    try {
      final ByteBuf buffer = Unpooled.buffer();
      final ByteBufOutputStream outputStream = new ByteBufOutputStream(buffer);
      // Serialized into an unpooled heap buffer that the DataFrame carries to the channel.
      ErrorEnvelope.newBuilder().setMessage(message).build().writeTo(outputStream);
      connection.requireChannel().writeAndFlush(new DataFrame(streamId, FrameFlags.FLAG_ERROR, buffer));
    } catch (final IOException e) {
      throw new ContextIoException(this, e);
    } finally {
      // Runs even when writing fails, so the stream is shut down either way.
      shutdown();
    }
  }

  @Override
  public void start() {
    if (closed) {
      return;
    }

    final ChatChannelHandler connection = this.connection;
    connection.requireChannel().writeAndFlush(new DataFrame(streamId, FrameFlags.FLAG_CLOSE, Unpooled.EMPTY_BUFFER));
    shutdown();
  }

  public boolean isClosed() {
    return closed;
  }

  @Override
  public void shutdown() {
    if (closed) {
      return;
    }

    closed = true;

    // If closing the input throws, the output is still closed and closeChat still runs before the
    // throwable is rethrown.
    try {
      inputStream.close();
    } catch (final Throwable t) {
      try {
        outputStream.close();
      } catch (final IOException ignored) {
      } finally {
        connection.closeChat(this);
      }

      throw t;
    }

    try {
      outputStream.close();
    } catch (final IOException ignored) {
    } finally {
      connection.closeChat(this);
    }
  }

  public int getFrameCount() {
    return frameCount;
  }

  public void receiveFrame(final @NotNull DataFrame frame) {
    frameCount++;
    // Frames reach the reader only through this call; frameCount counts every one, control frames
    // included.
    inputStream.addFrame(frame);
  }

  public @NotNull Channel getChannel() {
    return connection.requireChannel();
  }
}
