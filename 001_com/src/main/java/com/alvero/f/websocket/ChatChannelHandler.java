/*
 * Multiplexes many chats over one Netty channel by message id. Inbound frames go from channelRead0
 * to onFrame, which delivers to a known chat, drops late frames of recently closed ids, or creates
 * a chat for a frame flagged as first and runs the MessageHandler for it on the executor. Local
 * requests go through invoke or openChat, which take ids from ChatIdAllocator. The chats map's
 * monitor guards both the map and closedChatIds, and ChatMonitor turns the channel's auto-read off
 * while all chats together buffer more than BUFFER_LIMIT bytes. attach must be called before any
 * chat is created, since chats fetch the channel when they are constructed.
 */
package com.alvero.f.websocket;

import com.alvero.websocket.EndpointRole;
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.util2.Checks;
import com.alvero.util2.DateUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.Stopwatch;
import com.alvero.util2.log.Log;
import com.alvero.util2.concurrent.ThreadFactories;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatChannelHandler extends SimpleChannelInboundHandler {

  /**
   * Read once when the class loads; invoke only measures and logs when it is set.
   */
  private static final boolean PROFILING = WsSettings.isLoggingEnabled();

  /** How long ids of closed chats are remembered, and how often expired ones are purged. */
  public static final int IDLE_CHECK_MS = 60_000;

  /**
   * Limit on the sum of bytes queued in all chats' input streams; above it, updateAutoRead stops
   * reading from the channel.
   */
  private static final int BUFFER_LIMIT = WsSettings.getTotalBufferedDataLength();

  @NotNull
  private final ExecutorService executor;
  /**
   * True only through the one-argument constructor, so shutdown stops only an executor this
   * handler created.
   */
  private boolean ownsExecutor;
  @NotNull
  private final HashMap<Integer, Chat> chats = new HashMap<>();
  /**
   * Maps a closed chat's id to the time in milliseconds after which purgeExpiredIds forgets it;
   * guarded by the chats lock.
   */
  private final HashMap<Integer, Long> closedChatIds = new HashMap<>();
  @NotNull
  private final ChatIdAllocator idAllocator;
  /**
   * Volatile because worker threads read it in dispatch while any thread may set it.
   */
  @Nullable
  private volatile MessageHandler handler;
  @Nullable
  private Channel channel;
  @Nullable
  private ScheduledFuture<?> purgeTask;
  @NotNull
  private final ChatMonitor monitor = new ChatMonitor();

  public ChatChannelHandler(@NotNull EndpointRole thisOne) {
    this(thisOne, Executors.newCachedThreadPool(ThreadFactories.WORKERS));
    // Set after delegating, since the other constructor stores false. The cleanup task holds the
    // executor and a stack trace captured here, not this handler.
    ownsExecutor = true;
    NettyUtils.getCleaner().register(this, new CleanupTask(new Exception(), executor));
  }

  public ChatChannelHandler(@NotNull EndpointRole thisOne, @NotNull ExecutorService executor) {
    super(false); // frames are released by the chats
    if (thisOne == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (executor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    idAllocator = new ChatIdAllocator(thisOne);
    this.executor = executor;
    ownsExecutor = false;
  }

  @Nullable
  public Channel getChannel() {
    return channel;
  }

  @NotNull
  public Channel requireChannel() {
    // Throws NullPointerException when attach has not been called.
    Channel result = Objects.requireNonNull(channel);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public void attach(@NotNull Channel channel) {
    if (channel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A handler serves a single channel, so a second attach fails.
    if (this.channel != null) {
      Checks.fail();
    }
    this.channel = channel;
    // Runs on the channel's event loop, first after one interval and then every IDLE_CHECK_MS.
    purgeTask = channel.eventLoop().scheduleAtFixedRate(this::purgeExpiredIds, IDLE_CHECK_MS, IDLE_CHECK_MS, TimeUnit.MILLISECONDS);
  }

  public void setEventHandler(@Nullable MessageHandler handler) { setHandler(handler); }

  public void setHandler(@Nullable MessageHandler handler) {
    this.handler = handler;
  }

  public void shutdown() {
    if (ownsExecutor) {
      executor.shutdown();
    }
    if (purgeTask != null) {
      purgeTask.cancel(false);
    }
    synchronized (chats) {
      // Copied first because disconnect calls closeChat, which removes from the map. The lock is
      // reentrant, so closeChat's nested synchronized block on this thread does not block.
      Chat[] toClose = chats.values().toArray(new Chat[0]);
      for (Chat chat : toClose) {
        chat.disconnect();
      }
    }
  }

  public int getChatCount() {
    synchronized (chats) {
      return chats.size();
    }
  }

  @NotNull
  public Chat openChat(@NotNull TimeoutConfig timeoutConfig) {
    if (timeoutConfig == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int id = idAllocator.allocate();
    final Chat chat = new Chat(this, id);
    final ChatInputStream input = chat.getProduct();
    input.setReadTimeout(timeoutConfig.getReadTimeoutMs());
    // Lets changes in this chat's buffered data update the channel's auto-read.
    input.addListener(monitor);
    synchronized (chats) {
      chats.put(id, chat);
    }
    final Chat result = chat;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public void closeChat(@NotNull Chat chat) {
    if (chat == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    synchronized (chats) {
      // Whatever is mapped under the id is removed; the warning fires when that entry was not this
      // chat.
      if (chats.remove(chat.getId()) != chat) {
        Log.warn("Cannot remove; chat=" + chat);
      }
    }
    chat.getProduct().removeListener(monitor);
    // Lets onFrame drop late frames for this id instead of treating them as a new chat.
    rememberClosedChat(chat.getId());
    updateAutoRead();
  }

  private void updateAutoRead() {
    int totalBuffered = 0;
    synchronized (chats) {
      for (Chat chat : chats.values()) {
        totalBuffered += chat.getProduct().bufferedBytes();
      }
    }
    // For example, with a limit of 1000 and two chats buffering 600 and 500 bytes, the sum of 1100
    // turns auto-read off until readers drain enough.
    final boolean autoRead = totalBuffered <= BUFFER_LIMIT;
    requireChannel().config().setAutoRead(autoRead);
  }

  @NotNull
  public HashMap<Integer, Chat> getChats() {
    final HashMap<Integer, Chat> result = chats;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @NotNull
  public HashMap<Integer, Long> getClosedChatIds() {
    final HashMap<Integer, Long> result = closedChatIds;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public void rememberClosedChat(int id) {
    synchronized (chats) {
      // The first expiry is kept, and a repeated call does not extend it.
      if (closedChatIds.containsKey(id)) {
        return;
      }
      // Purges run every 60 seconds counting from attach, so an id is forgotten 60 to 120 seconds
      // after closing. An id closed at 10 s expires at 70 s and is purged at 120 s; one closed at
      // 59 s expires at 119 s and is also purged at 120 s.
      final long expires = DateUtils.currentMillis() + IDLE_CHECK_MS;
      closedChatIds.put(id, expires);
    }
  }

  public void purgeExpiredIds() {
    final long now = DateUtils.currentMillis();
    synchronized (chats) {
      closedChatIds.entrySet().removeIf(e -> e.getValue() <= now);
    }
  }

  /**
   * All routing decisions are made under the chats lock, and the frame is delivered to the chat
   * only after the lock is released.
   */
  protected void onFrame(ChannelHandlerContext ctx, MessageFrame frame) {
    final int messageId = frame.getMessageId();
    Chat chat;
    synchronized (chats) {
      chat = chats.get(messageId);
      if (chat == null) {
        if (closedChatIds.containsKey(messageId)) {
          // late frame of a recently closed chat
          frame.release();
          return;
        } else if (!frame.isFlag1()) {
          Log.warn("Non-FIRST initial frame; id=" + messageId + "; address=" + ctx.channel().remoteAddress());
          rememberClosedChat(messageId);
          frame.release();
          return;
        } else {
          // The peer opened this chat. Registering it under the lock means the next frame for this
          // id finds it.
          chat = new Chat(this, messageId);
          chat.getProduct().addListener(monitor);
          chats.put(messageId, chat);
          try {
            // If the executor rejects the task, for instance after shutdown, the frame is released
            // and the chat disconnected, which also unregisters it.
            dispatch(chat);
          } catch (RejectedExecutionException e) {
            Log.warn("Cannot submit inbound chat for processing; chat=" + chat + "; address=" + ctx.channel().remoteAddress());
            frame.release();
            chat.disconnect();
            return;
          }
        }
      } else if (chat.getReceivedFrames() > 0 && frame.isFlag1()) {
        Log.warn("Duplicate FIRST frame; chat=" + chat + "; address=" + ctx.channel().remoteAddress());
        rememberClosedChat(messageId);
        frame.release();
        chat.disconnect();
        return;
      }
    }
    chat.onFrame(frame);
  }

  private void dispatch(@NotNull Chat chat) {
    if (chat == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // With no MessageHandler set, the chat is simply disconnected. A thrown error's message is
    // sent to the peer through error, and the final disconnect does nothing if error already
    // closed the chat.
    executor.submit(() -> {
      try {
        final MessageHandler handler = this.handler;
        if (handler != null) {
          handler.handle(chat);
        }
      } catch (Throwable e) {
        chat.error(StringUtils.nullToEmpty(e.getMessage()));
      } finally {
        chat.disconnect();
      }
    });
  }

  /** Opens a new {@link Chat}, sends the request, applies {@code response} to the chat and, if enabled, logs profiling information */
  @Nullable
  public <ReturnType> ReturnType invoke(
    @NotNull TimeoutConfig timeoutConfig, @NotNull MessageLite generatedRequest, @NotNull Function<WsSession, ReturnType> response) {
    if (timeoutConfig == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (generatedRequest == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (response == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    final Stopwatch stopwatch = PROFILING ? new Stopwatch() : null;
    // try-with-resources closes the chat on return or exception, after the response function has
    // read from it.
    try (Chat chat = openChat(timeoutConfig)) {
      final ChatOutputStream stream = chat.getConfig();
      ProtoStreams.writeMessage(chat, generatedRequest);
      // sendTime is the stopwatch reading once the request has been written, before the response
      // is read.
      final long start = PROFILING ? stopwatch.elapsed() : 0;
      ReturnType result = response.apply(chat);
      if (PROFILING) {
        final ChatInputStream inputStream = chat.getProduct();
        Log.debug(ProtoStreams.describeFields(generatedRequest)
          + "; inBytes=" + inputStream.getBytesRead()
          + "; inFrames=" + inputStream.getFramesRead()
          + "; outBytes=" + stream.getBytesWritten()
          + "; outFrames=" + stream.getFramesWritten()
          + "; time=" + stopwatch
          + "; sendTime=" + start);
      }
      return result;
    }
  }

  /** {@link #invoke(TimeoutConfig, MessageLite, Function)} that reads the reply into {@code result} and returns it */
  public <T extends AbstractMessage.Builder<T>> T request(
    @NotNull TimeoutConfig timeoutConfig, @NotNull MessageLite generatedRequest, @Nullable T result) { return invokeWithBuilder(timeoutConfig, generatedRequest, result); }

  public <T extends AbstractMessage.Builder<T>> T invokeWithBuilder(
    @NotNull TimeoutConfig timeoutConfig, @NotNull MessageLite generatedRequest, @Nullable T result) {
    if (timeoutConfig == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (generatedRequest == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return invoke(timeoutConfig, generatedRequest, channelHandlerContext -> {
      // Reads the reply from the chat into the given builder and returns that same builder.
      ProtoStreams.readMessage(channelHandlerContext, result);
      return result;
    });
  }

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
    // Every inbound message is cast to MessageFrame, so anything else throws ClassCastException.
    onFrame(ctx, (MessageFrame) msg);
  }

  /**
   * Listener registered on each chat's input stream. onStreamOpen recomputes auto-read whenever
   * data is queued or taken, and onStreamClose sends an empty frame with flag byte 4 for the
   * chat's id.
   */
  private final class ChatMonitor implements ChatListener {
    @Override
    public void onStreamOpen(@NotNull ChatInputStream stream) {
      if (stream == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      updateAutoRead();
    }

    @Override
    public void onStreamClose(@NotNull ChatInputStream stream) {
      if (stream == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final Channel channel = requireChannel();
      final int id = stream.getChat().getId();
      channel.writeAndFlush(new MessageFrame(id, (byte) 4, Unpooled.EMPTY_BUFFER));
    }
  }

  private static final class CleanupTask implements Runnable {
    @NotNull
    private final Throwable cause;
    @NotNull
    private final ExecutorService service;

    public CleanupTask(@NotNull Throwable cause, @NotNull ExecutorService service) {
      if (cause == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (service == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      this.cause = cause;
      this.service = service;
    }

    @Override
    public void run() {
      // Does nothing if the executor was already shut down; otherwise it shuts the executor down
      // and logs the trace captured when the handler was built.
      if (service.isShutdown()) {return;}
      service.shutdown();
      Log.error("Auto-clean workers", cause);
    }
  }
}
