/*
 * Multiplexes many chats over one Netty channel, each chat being a MultiplexedStream keyed by an
 * int id. Inbound frames pass from channelRead0 to handleFrame, which hands each to its open chat
 * or, for a FIRST frame with a new id, creates the chat and runs the request handler for it on the
 * worker pool. Outbound calls go through openChat and request. The chats and expirations maps are
 * both guarded by the chats monitor, and ids in expirations have their late frames dropped.
 * attachChannel must run before anything that needs the channel, and it also starts the periodic
 * purge of expired ids.
 */
package com.alvero.websocket;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.DateUtils;
import com.alvero.support.Stopwatch;
import com.alvero.support.Strings;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.ScheduledFuture;

import lombok.val;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class ChatChannelHandler extends SimpleChannelInboundHandler {

	private static final boolean traceEnabled = WsConfig.isLoggingEnabled();

	/**
	 * One minute.
	 */
	public static final int defaultTimeoutMillis = 60000;

	/**
	 * Threshold for updateAutoRead: reading from the socket pauses once the bytes buffered across
	 * all chats exceed it.
	 */
	private static final int bufferLimit = WsConfig.totalBufferedDataLength();

	private final @NotNull ExecutorService workers;

	/**
	 * True only when the one-argument constructor built the pool; shutdown then stops it, while a
	 * pool passed in is left running.
	 */
	private boolean ownsWorkers;

	/**
	 * Open chats by id; its monitor also guards expirations.
	 */
	private final @NotNull HashMap<Integer,MultiplexedStream> chats = new HashMap<>();

	/**
	 * Ids of closed or rejected chats, mapped to the time after which purgeExpired forgets them;
	 * frames for these ids are dropped until then.
	 */
	private final HashMap<Integer,Long> expirations = new HashMap<>();

	private final @NotNull StreamIdGenerator idGenerator;

	private volatile @Nullable2 StreamConsumer requestHandler;

	private @Nullable2 Channel channel;

	private @Nullable2 ScheduledFuture<?> cleanupTask;

	private final @NotNull FlowControlListener flowListener = new FlowControlListener();


	public ChatChannelHandler(final @NotNull EndpointRole role) {

		this(role, Executors.newCachedThreadPool(DaemonThreadFactory.INSTANCE));

		// Set after the delegated constructor, which clears it, so only this path shuts down the
		// pool it made.
		this.ownsWorkers = true;

		// The task holds only the pool and an exception recording where this handler was created,
		// not the handler itself, and logs that stack trace if it has to stop a pool still
		// running.
		AsyncUtil.getCleaner().register(this, new AutoCleanTask(new Exception(), this.workers));
	}

	public ChatChannelHandler(final @NotNull EndpointRole role, final @NotNull ExecutorService executor) {

		// Turns off automatic release of inbound messages, so each DataFrame is either released on
		// a drop path in handleFrame or passed on to its chat.
		super(false);

		this.idGenerator = new StreamIdGenerator(role);

		this.workers = executor;
		this.ownsWorkers = false;
	}


	public @Nullable2 Channel getChannel() {

		return this.channel;
	}


	public @NotNull Channel requireChannel() {

		return Preconditions2.requireNonNull(this.channel);
	}


	public void attachChannel(final @NotNull Channel channel) {

		// One channel per handler; a second attach fails.
		Preconditions2.requireNull(this.channel);

		this.channel = channel;

		// Runs on the channel's event loop every minute, first one minute after attaching. An id
		// recorded at 10 s expires at 70 s and goes at the 120 s purge, so ids stay blocked for up
		// to about two minutes.
		this.cleanupTask =
			channel.eventLoop()
				.scheduleAtFixedRate(this::purgeExpired, defaultTimeoutMillis, defaultTimeoutMillis, TimeUnit.MILLISECONDS);
	}


	public void setRequestHandler(final @Nullable2 StreamConsumer requestHandler) {

		this.requestHandler = requestHandler;
	}


	public void shutdown() {

		if (this.ownsWorkers) {

			this.workers.shutdown();
		}

		if (this.cleanupTask != null) {

			this.cleanupTask.cancel(false);
		}

		synchronized (this.chats) {

			// Iterates a copy, so map changes made while a chat shuts down do not disturb the
			// loop.
			val openChats = this.chats.values().toArray(new MultiplexedStream[0]);
			for (val openChat : openChats) {
				openChat.shutdown();
			}
		}
	}


	public int chatCount() {

		synchronized (this.chats) {
			return this.chats.size();
		}
	}


	public @NotNull MultiplexedStream openChat(final @NotNull TimeoutConfig timeoutConfig) {

		val id = this.idGenerator.nextStreamId();

		val chat = new MultiplexedStream(this, id);

		val inputStream = chat.getSender();

		inputStream.setReadTimeout(timeoutConfig.getReadTimeoutMs());

		// Changes in this chat's buffered data feed updateAutoRead.
		inputStream.addListener(this.flowListener);

		synchronized (this.chats) {

			this.chats.put(id, chat);
		}

		return chat;
	}


	public void closeChat(final @NotNull MultiplexedStream closingChat) {

		synchronized (this.chats) {

			// Warns when the id is absent or maps to another stream, but still detaches the
			// listener and records the expiry.
			val removedChat = this.chats.remove(closingChat.getId());
			if (removedChat != closingChat) {
				Logger2.warn("Cannot remove; chat=" + closingChat);
			}
		}

		closingChat.getSender().removeListener(this.flowListener);
		this.recordExpiry(closingChat.getId());

		// Recomputed without this chat, which may let reading resume.
		this.updateAutoRead();
	}


	private void updateAutoRead() {

		int totalBufferedBytes = 0;

		synchronized (this.chats) {

			for (val chat : this.chats.values()) {

				totalBufferedBytes += chat.getSender().getBufferedBytes();
			}
		}

		// Throws if no channel is attached yet.
		val channelConfig = requireChannel().config();
		// Example: with a limit of 1000, chats buffering 600 and 500 total 1100, so reading stops;
		// once one drains to 400, the total is 1000 and reading resumes.
		val isAutoRead = totalBufferedBytes <= bufferLimit;

		channelConfig.setAutoRead(isAutoRead);
	}


	/**
	 * Live map, not a copy; this class touches it and expirations only while holding its monitor.
	 */
	public @NotNull HashMap<Integer,MultiplexedStream> getChats() {

		return this.chats;
	}


	public @NotNull HashMap<Integer,Long> getExpirations() {

		return this.expirations;
	}


	/**
	 * Record expiry (idempotent).
	 */
	public void recordExpiry(final int streamId) {

		synchronized (this.chats) {

			// Keeps the first deadline; a repeat call does not push it later.
			if (this.expirations.containsKey(streamId)) {
				return;
			}

			val expiry = DateUtils.currentMillis() + defaultTimeoutMillis;

			this.expirations.put(streamId, expiry);
		}
	}


	public void purgeExpired() {

		val now = DateUtils.currentMillis();

		synchronized (this.chats) {

			this.expirations.entrySet().removeIf(entry -> entry.getValue() <= now);
		}
	}


	/**
	 * Interleaved frames of multiple units-of-work are sorted into inboxes, keyed by {@link DataFrame#getType streams}.
	 */
	protected void handleFrame(final ChannelHandlerContext ctx, final DataFrame frame) {

		// The frame's type value serves as the chat id.
		val chatId = frame.getType();

		MultiplexedStream chat;

		synchronized (this.chats) {

			chat = this.chats.get(chatId);

			if (chat == null) {

				// Auto-release is off, so a dropped frame must be released here.
				if (this.expirations.containsKey(chatId)) {
					// previously cancelled, ignore
					frame.release();
					return;
				}

				// An unknown id must begin with a FIRST frame; otherwise the id is recorded as
				// expired so the rest of that stream is dropped too.
				if (!frame.isFirst()) {
					Logger2.warn("Non-FIRST initial frame; id=" + chatId + "; address=" + ctx.channel().remoteAddress());
					this.recordExpiry(chatId);
					frame.release();
					return;
				}

				chat = new MultiplexedStream(this, chatId);
				chat.getSender().addListener(this.flowListener);

				// Registered before dispatch so the worker and later frames find the chat.
				this.chats.put(chatId, chat);

				try {
					// A rejected submit, such as after the pool is shut down, drops the frame and
					// shuts the new chat.
					dispatchChat(chat);
				} catch (RejectedExecutionException e) {
					Logger2.warn(
						"Cannot submit inbound chat for processing; chat=" + chat + "; address=" + ctx.channel().remoteAddress());
					frame.release();
					chat.shutdown();
					return;
				}
			} else if (chat.getFrameCount() > 0 && frame.isFirst()) {
				// duplicate
				Logger2.warn("Duplicate FIRST frame; chat=" + chat + "; address=" + ctx.channel().remoteAddress());
				// A FIRST frame for a chat that already has frames blocks the id and shuts the
				// chat.
				this.recordExpiry(chatId);
				frame.release();
				chat.shutdown();
				return;
			}
		}

		// Delivered outside the lock so routing of other frames does not wait on it.
		chat.receiveFrame(frame);
	}


	private void dispatchChat(final @NotNull MultiplexedStream chat) {

		this.workers.submit(() -> {

			try {

				// Read once per chat, so a handler set later applies only to chats not yet
				// started; with none, the chat is just shut down.
				val cb = this.requestHandler;
				if (cb != null) {
					cb.handle(chat);
				}
			} catch (Throwable e) {

				// Handler failures are reported on the chat with their message, or empty text when
				// it has none.
				chat.error(Strings.nullToEmpty(e.getMessage()));
			} finally {

				// The chat is shut down whether the handler returns or throws.
				chat.shutdown();
			}
		});
	}


	public @Nullable2 <ReturnType> ReturnType request(final @NotNull TimeoutConfig timeoutConfig, final @NotNull MessageLite message, final @NotNull Function<AgentConnection,ReturnType> handler) {

		Stopwatch stopwatch = traceEnabled ? new Stopwatch() : null;

		// The chat is closed when the call ends, whatever the outcome.
		try (val chat = openChat(timeoutConfig)) {

			var nanos = 0L;
			// Stays true unless the handler returns normally, so the trace line marks a failed
			// write or read.
			var failedExceptionally = true;
			try {

				ChatMessageIo.writeMessage(chat, message);

				// Time to send; receiveTime below is the total minus this.
				nanos = traceEnabled ? stopwatch.elapsed() : 0L;

				val result = handler.apply(chat);
				failedExceptionally = false;
				return result;
			} finally {

				if (traceEnabled) {

					val source = chat.getSender();
					val destination = chat.getReceiver();
					Logger2.info(
						ChatMessageIo.describeFields(message) +
							"; inFrames=" + source.getFramesReceived() +
							"; inBytes=" + source.getBytesRead() +
							"; outFrames=" + destination.getFrameCount() +
							"; outBytes=" + destination.getByteCount() +
							"; time=" + stopwatch +
							"; sendTime=" + nanos +
							"; receiveTime=" + (stopwatch.elapsed() - nanos) +
							"; failedExceptionally=" + failedExceptionally);
				}
			}
		}
	}


	public <T extends AbstractMessage.Builder<T>> T requestInto(final @NotNull TimeoutConfig timeoutConfig, final @NotNull MessageLite message, final @Nullable2 T builder) {

		// builder may be null: readInto then requires an empty reply and this returns null.
		return request(timeoutConfig, message, (inbox) -> {
			ChatMessageIo.readInto(inbox, builder);
			return builder;
		});
	}


	@Override
	protected void channelRead0(final ChannelHandlerContext ctx, final Object msg) {

		// Anything reaching this handler must be a DataFrame, or the cast throws.
		handleFrame(ctx, (DataFrame) msg);
	}


	private static final class AutoCleanTask implements Runnable {

		private final @NotNull Throwable cause;
		private final @NotNull ExecutorService executor;

		public AutoCleanTask(final @NotNull Throwable cause, final @NotNull ExecutorService executor) {

			this.cause = cause;
			this.executor = executor;
		}

		@Override
		public void run() {

			// Stops the pool only if it is not already shut down.
			if (!this.executor.isShutdown()) {
				this.executor.shutdown();
				Logger2.warn("Auto-clean workers", this.cause);
			}
		}
	}


	private final class FlowControlListener implements StreamListener {

		@Override
		public void onDataAvailable(final @NotNull FrameInputStream frameInputStream) {

			// Each change triggers a full recount across all chats.
			updateAutoRead();
		}

		@Override
		public void onEndOfStream(final @NotNull FrameInputStream frameInputStream) {

			val channel = requireChannel();
			val chatId = frameInputStream.getStream().getId();

			// Sent straight to the channel rather than through the chat's output stream, with no
			// payload.
			val frame = new DataFrame(chatId, (byte) 4, Unpooled.EMPTY_BUFFER);
			channel.writeAndFlush(frame);
		}
	}
}
