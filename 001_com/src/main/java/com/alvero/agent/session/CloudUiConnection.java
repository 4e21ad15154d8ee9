/*
 * Keeps a websocket connection that answers requests pushed by the peer and also sends its own
 * requests. The constructor registers handleRequest as a stream consumer. A GET_UI_INFO request is
 * answered with this side's identity and then completes readyFuture, which awaitReady blocks on.
 * NOTIFY_ZONE_UPDATED payloads are pushed into a subject that observeZoneUpdates exposes.
 * getAgents and getCloudInfo go the other way and send an envelope through the inherited request
 * call. disconnect completes the subject before it hands over to the base class.
 */
package com.alvero.agent.session;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.support.RandomStrings;
import com.alvero.support.SystemProperties;
import com.alvero.protocol.cloud_ui.generated.BrkrGetAgentsRequest;
import com.alvero.protocol.cloud_ui.generated.BrkrGetAgentsResponse;
import com.alvero.protocol.cloud_ui.generated.BrkrGetCloudInfoRequest;
import com.alvero.protocol.cloud_ui.generated.BrkrGetCloudInfoResponse;
import com.alvero.protocol.cloud_ui.generated.BrkrRequestEnvelope;
import com.alvero.protocol.cloud_ui.generated.GetUiInfoResponse;
import com.alvero.protocol.cloud_ui.generated.NotifyZoneUpdated;
import com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope;
import com.alvero.websocket.AgentConnection;
import com.alvero.websocket.ChatMessageIo;
import com.alvero.websocket.StreamConsumer;
import com.alvero.websocket.TimeoutConfig;
import com.alvero.websocket.WebSocketClient;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import lombok.SneakyThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class CloudUiConnection extends ConnectionBase<CloudUiConnection> {

  private final @NotNull String guid;

  /**
   * The first GET_UI_INFO request completes this with null, and later completions are ignored.
   * Nothing here completes it exceptionally, so awaitReady returns only after such a request and
   * otherwise fails on its timeout.
   */
  private final @NotNull CompletableFuture<?> readyFuture = new CompletableFuture<>();
  /**
   * PublishSubject keeps no history, so a subscriber receives only the zone updates emitted after
   * it subscribes.
   */
  private final @NotNull PublishSubject<NotifyZoneUpdated> zoneUpdates = PublishSubject.create();

  private CloudUiConnection(final @NotNull WebSocketClient.Builder connectionBuilder, final @NotNull String name) {
    super(connectionBuilder);

    guid = name;

    addConsumer((StreamConsumer) this::handleRequest);
  }

  @Override
  public CompletableFuture<?> disconnect() {
    // Completing first tells subscribers the stream has ended. After that the subject ignores
    // further onNext calls, so a zone update that arrives during close is dropped.
    zoneUpdates.onComplete();
    return super.disconnect();
  }

  private void handleRequest(final @NotNull AgentConnection connection) {
    final UiRequestEnvelope.Builder requestBuilder = UiRequestEnvelope.newBuilder();
    ChatMessageIo.readInto(connection, requestBuilder);

    final UiRequestEnvelope request = requestBuilder.build();

    switch (request.getRequestCase()) {
      case GET_UI_INFO:
        // The reply is written before readyFuture completes, so awaitReady returns only once the
        // identity reply has been written.
        ChatMessageIo.writeMessage(connection, getUiInfo());
        readyFuture.complete(null);
        break;
      case NOTIFY_ZONE_UPDATED:
        zoneUpdates.onNext(request.getNotifyZoneUpdated());
        break;
      default:
        // Any other case, including an envelope with no request set, is reported through
        // connection.error with the whole request text.
        connection.error("Unsupported request; " + request);
    }
  }

  public @NotNull GetUiInfoResponse getUiInfo() {
    return GetUiInfoResponse.newBuilder()
        .setGuid(guid)
        .setHost(Natives.getHostName())
        .setUser(SystemProperties.get("user.name", ""))
        .setUiFullName("Acme Java Profiler 2026.3.171")
        .build();
  }

  public @NotNull BrkrGetAgentsResponse getAgents() {
    return request(
        TimeoutConfig.createAlternate(),
        BrkrRequestEnvelope.newBuilder().setGetAgents(BrkrGetAgentsRequest.newBuilder()).build(),
        BrkrGetAgentsResponse.newBuilder()
    ).build();
  }

  public @NotNull BrkrGetCloudInfoResponse getCloudInfo() {
    return request(
        TimeoutConfig.createAlternate(),
        BrkrRequestEnvelope.newBuilder().setGetCloudInfo(BrkrGetCloudInfoRequest.newBuilder()).build(),
        BrkrGetCloudInfoResponse.newBuilder()
    ).build();
  }

  public @NotNull Observable<NotifyZoneUpdated> observeZoneUpdates() {
    return zoneUpdates;
  }

  /**
   * Lombok's SneakyThrows lets the checked exceptions of Future.get escape undeclared, for example
   * TimeoutException when the timeout passes first. The method returns this for chaining.
   */
  @SneakyThrows
  public @NotNull CloudUiConnection awaitReady(final long timeout, final @NotNull TimeUnit timeUnit) {
    readyFuture.get(timeout, timeUnit);
    return this;
  }

  public static @NotNull CloudUiConnectionBuilder builder() {
    return new CloudUiConnectionBuilder();
  }

  public static final class CloudUiConnectionBuilder extends Builder<CloudUiConnectionBuilder, CloudUiConnection> {

    private @NotNull String name = "";

    private CloudUiConnectionBuilder() {
    }

    public @NotNull CloudUiConnectionBuilder setName(final @NotNull String name) {
      this.name = name;
      return this;
    }

    protected @NotNull CloudUiConnection buildConnection(final WebSocketClient.@NotNull Builder connectionBuilder) {
      // Without an explicit name, a random 20-character id is used
      final String name = this.name.isEmpty() ? RandomStrings.generate(20) : this.name;
      return new CloudUiConnection(connectionBuilder, name);
    }

    @Override
    protected @NotNull ConnectionBase createConnection(final WebSocketClient.@NotNull Builder builder) {
      return buildConnection(builder);
    }

  }

}
