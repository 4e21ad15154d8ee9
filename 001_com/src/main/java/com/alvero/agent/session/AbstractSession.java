package com.alvero.agent.session;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.net.ServerAddress;
import com.alvero.websocket.StreamConsumer;
import com.alvero.websocket.TimeoutConfig;
import com.alvero.websocket.WebSocketClient;

/**
 * A connection to one profiler agent: {@link ConnectionBase} under the names the agent session
 * uses, with the agent's state fetched on every (re)connect.
 */
public abstract class AbstractSession<SessionType extends AbstractSession<SessionType>> extends ConnectionBase<SessionType> {

  protected AbstractSession(final @NotNull WebSocketClient.Builder clientBuilder) {
    super(clientBuilder);
  }

  /** Runs on each new connection before it is used; a failure ends the connect. */
  protected abstract void fetchAgentState(final @NotNull WebSocketClient client);

  @Override
  protected final void onConnected(final @NotNull WebSocketClient connection) {
    fetchAgentState(connection);
  }

  protected final void setStreamConsumer(final @Nullable StreamConsumer consumer) {
    setSessionHandler(consumer);
  }

  public final @NotNull WebSocketClient.Builder getClientBuilder() {
    return getConnectionParams();
  }

  /** The connection, opened (again) if needed. */
  protected final @NotNull WebSocketClient getClient() {
    return ensureConnection();
  }

  /** The connection that connected calls run on; it must be open. */
  protected final @NotNull WebSocketClient getExecutor() {
    return requireConnection();
  }

  public final @NotNull ConnectionState getConnectionState() {
    return getState();
  }

  /** True unless connected now: a disconnected session reconnects on its next request, a terminated one never. */
  public final boolean isDisconnected() {
    // Every state other than CONNECTED counts, including terminated, which never reconnects.
    return getState() != ConnectionState.CONNECTED;
  }

  /**
   * May be null, unlike getClient and getExecutor, which are declared never to return null.
   */
  public final @Nullable WebSocketClient getTransport() {
    return getConnection();
  }

  public final @NotNull ServerAddress describeAgent() {
    return getAgentEndpoint();
  }

  protected void send(final @NotNull TimeoutConfig timeoutConfig, final @NotNull MessageLite body) {
    sendMessage(timeoutConfig, body);
  }

  protected @NotNull <T extends AbstractMessage.Builder<T>> T sendInto(final @NotNull TimeoutConfig timeoutConfig, final @NotNull MessageLite body, final @NotNull T responseBuilder) {
    return sendRequest(timeoutConfig, body, responseBuilder);
  }

  public static abstract class Builder<BuilderType extends Builder<BuilderType, SessionType>, SessionType extends AbstractSession<SessionType>>
      extends ConnectionBase.Builder<BuilderType, SessionType> {
    /**
     * Sessions reconnect automatically unless the builder turns this off.
     */
    private boolean autoReconnect = true;

    public @NotNull BuilderType setAutoReconnect(final boolean autoReconnect) {
      this.autoReconnect = autoReconnect;
      //noinspection unchecked
      return (BuilderType) this;
    }

    protected abstract @NotNull AbstractSession newSession(final @NotNull WebSocketClient.Builder clientBuilder);

    @Override
    protected @NotNull ConnectionBase createConnection(final @NotNull WebSocketClient.Builder builder) {
      final AbstractSession session = newSession(builder);
      // Set here because newSession receives only the client builder and never sees this flag.
      session.setAutoReconnect(autoReconnect);
      return session;
    }
  }
}
