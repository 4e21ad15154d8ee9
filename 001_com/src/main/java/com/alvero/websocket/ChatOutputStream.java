/*
 * Splits written bytes into fixed-size DataFrames for one stream id and sends each one
 * synchronously on the channel. Frames go out only when the buffer fills or on close; the first
 * carries flag 1 and the one sent by close carries flag 2.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

import lombok.SneakyThrows;
import lombok.val;

import java.io.IOException;
import java.io.OutputStream;

public final class ChatOutputStream extends OutputStream {

	private final @NotNull Channel channel;

	private final int streamId;

	private @NotNull ByteBuf buffer;

	private long byteCount;

	private int frameCount;

	private boolean closed;


	public ChatOutputStream(final @NotNull Channel channel, final int streamId) {

		this.channel = channel;
		this.streamId = streamId;

		this.buffer = allocateBuffer();
	}


	private @NotNull ByteBuf allocateBuffer() {

		val length = WsConfig.chatFrameLength();
		// Initial and maximum capacity are equal, so the buffer never grows and a full buffer
		// forces a frame.
		return this.channel.alloc().buffer(length, length);
	}


	public long getByteCount() {

		return this.byteCount;
	}


	public int getFrameCount() {

		return this.frameCount;
	}


	public int getBufferCapacity() {

		return this.buffer.maxCapacity();
	}


	@Override
	public void write(final int b) {

		if (this.closed) {
			/* graceful ignore */
			return;
		}

		if (this.buffer.writableBytes() == 0) {

			// Example: with a frame length of 4, ten writes send 4-byte frames on the fifth and
			// ninth byte, and close sends the last 2.
			flushFrame(false);
		}

		this.buffer.writeByte(b);
		this.byteCount++;
	}


	/**
	 * Does nothing: partial frames go out only when full or on close.
	 */
	@Override
	public void flush() {}


	@SneakyThrows
	public void flushFrame(final boolean terminating) {

		if (this.buffer.readableBytes() == 0 && !terminating) {
			/* graceful ignore */
			return;
		}

		byte flags = 0;
		// A stream closed before any frame was sent gets both flags, 3, in a single frame.
		if (this.frameCount == 0) {
			// first frame of the stream
			flags |= 1;
		}
		if (this.closed) {
			// last frame of the stream
			flags |= 2;
		}

		val frame = new DataFrame(this.streamId, flags, this.buffer);

		val writeFuture = this.channel.writeAndFlush(frame);
		try {
			// Blocks until the write completes; a failure is rethrown as IOException.
			writeFuture.syncUninterruptibly();
		} catch (Throwable e) {
			throw new IOException(e);
		} finally {
			// Runs even on failure, so a fresh buffer always replaces the one handed to the frame.
			this.frameCount++;
			this.buffer = allocateBuffer();
		}
	}


	@Override
	public void close() throws IOException {

		if (this.closed) {
			return;
		}

		// Set before the final flush so that frame carries the last-frame flag and later writes
		// are ignored.
		this.closed = true;

		try {

			flushFrame(true);
		} finally {

			// Releases the spare buffer that flushFrame allocated.
			this.buffer.release();
		}
	}
}
