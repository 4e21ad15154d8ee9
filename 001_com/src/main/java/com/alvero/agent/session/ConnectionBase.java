package com.alvero.agent.session;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.annotations.NotNull;
import com.alvero.websocket.StreamConsumer;
import com.alvero.websocket.TimeoutConfig;
import com.alvero.websocket.WebSocketClient;

/**
 * {@link ProfilerController} under the names that connections to the broker use: the peer's
 * requests go to the consumer, own requests go out through {@link #request}.
 */
public abstract class ConnectionBase<ConnectionType extends ConnectionBase<ConnectionType>> extends ProfilerController<ConnectionType> {

  protected ConnectionBase(final @NotNull WebSocketClient.Builder connectionBuilder) {
    super(connectionBuilder);
  }

  protected void addConsumer(final @NotNull StreamConsumer consumer) {
    setSessionHandler(consumer);
  }

  protected @NotNull <T extends AbstractMessage.Builder<T>> T request(final @NotNull TimeoutConfig timeoutConfig, final @NotNull MessageLite body, final @NotNull T responseBuilder) {
    return sendRequest(timeoutConfig, body, responseBuilder);
  }

  public static abstract class Builder<BuilderType extends Builder<BuilderType, ConnectionType>, ConnectionType extends ConnectionBase<ConnectionType>>
      extends ControllerBuilder<BuilderType, ConnectionType> {

    /**
     * The same as setAuthToken, under the name that broker connections use.
     */
    public @NotNull BuilderType setAccessToken(final @NotNull String accessToken) {
      return setAuthToken(accessToken);
    }

    protected abstract @NotNull ConnectionBase createConnection(final @NotNull WebSocketClient.Builder builder);

    /**
     * This cast is unchecked. If createConnection returns something other than a ConnectionType,
     * the error shows up later at the caller, not here.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected @NotNull ConnectionType createController(final @NotNull WebSocketClient.Builder params) {
      return (ConnectionType) createConnection(params);
    }

    public @NotNull ConnectionType connect() {
      return buildAndConnect();
    }
  }
}
