/*
 * Client that plays two roles on one connection: it answers requests arriving from the peer and
 * sends broker requests of its own. The constructor installs onRequest as the request handler. A
 * GET_UI_INFO request is answered with getUiInfo and then completes uiInfoFuture, which awaitReady
 * blocks on. NOTIFY_ZONE_UPDATED payloads are pushed into a subject exposed by getZoneUpdates, and
 * shutdown completes that subject. Instances come only from the builder, which falls back to a
 * random 20-character guid when none was set.
 */
package com.alvero.client;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.client.transport.AgentConnection;
import com.alvero.client.transport.BrokerRequests;
import com.alvero.client.transport.EnvelopeCodec;
import com.alvero.client.transport.RequestContext;
import com.alvero.protocol.cloud_ui.generated.BrkrGetAgentsRequest;
import com.alvero.protocol.cloud_ui.generated.BrkrGetAgentsResponse;
import com.alvero.protocol.cloud_ui.generated.BrkrGetCloudInfoRequest;
import com.alvero.protocol.cloud_ui.generated.BrkrGetCloudInfoResponse;
import com.alvero.protocol.cloud_ui.generated.BrkrRequestEnvelope;
import com.alvero.protocol.cloud_ui.generated.GetUiInfoResponse;
import com.alvero.protocol.cloud_ui.generated.NotifyZoneUpdated;
import com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope;
import com.alvero.util.ConfigKey;
import com.alvero.support.RandomStrings;
import lombok.SneakyThrows;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class CloudUiClient extends AbstractClient<CloudUiClient> {

    @NotNull private final String guid;
    /**
     * Completed after the first UI info reply has been sent; later GET_UI_INFO requests are still
     * answered, but completing again has no effect.
     */
    @NotNull private final CompletableFuture<?> uiInfoFuture = new CompletableFuture<>();
    /**
     * A PublishSubject does not replay, so subscribers receive only the zone updates that arrive
     * after they subscribe.
     */
    @NotNull private final PublishSubject<NotifyZoneUpdated> zoneUpdates = PublishSubject.create();

    private CloudUiClient(@NotNull AgentConnection.ConnectionConfig c, @NotNull String guid) {
        super(c);
        this.guid = guid;

        setRequestHandler(this::onRequest);
    }

    @Override
    public CompletableFuture<?> shutdown() {
        // Completing the subject before the base shutdown lets subscribers see onComplete instead
        // of waiting forever.
        zoneUpdates.onComplete();
        return super.shutdown();
    }

    private void onRequest(@NotNull RequestContext ctx) {
        UiRequestEnvelope.Builder b = UiRequestEnvelope.newBuilder();
        // The incoming request body is decoded into the builder; the switch below dispatches on
        // whichever request field is set.
        EnvelopeCodec.readRequest(ctx, b);
        UiRequestEnvelope e = b.build();

        switch (e.getRequestCase()) {
            case GET_UI_INFO:
                EnvelopeCodec.sendResponse(ctx, getUiInfo());
                // Completed only after sendResponse returns, so awaitReady cannot return before
                // the reply has been written.
                uiInfoFuture.complete(null);
                break;
            case NOTIFY_ZONE_UPDATED:
                zoneUpdates.onNext(e.getNotifyZoneUpdated());
                break;
            default:
                // Unknown request kinds are reported back through the request context rather than
                // thrown out of the handler.
                ctx.error("Unsupported request; " + e);
        }
    }

    @NotNull
    public GetUiInfoResponse getUiInfo() {
        return GetUiInfoResponse.newBuilder()
                .setGuid(guid)
                .setHost(Natives.getHostName())
                .setUser(ConfigKey.getSystemProperty("user.name", ""))
                .setUiFullName("Acme .NET Profiler 2025.9-b193")
                .build();
    }

    @NotNull
    public BrkrGetAgentsResponse getAgents() {
        // sendRequest receives an empty response builder, and its result is cast back to that
        // builder type before build.
        return ((BrkrGetAgentsResponse.Builder) sendRequest(
                BrokerRequests.requestType(),
                BrkrRequestEnvelope.newBuilder()
                        .setGetAgents(BrkrGetAgentsRequest.newBuilder())
                        .build(),
                BrkrGetAgentsResponse.newBuilder()
        )).build();
    }

    @NotNull
    public BrkrGetCloudInfoResponse getCloudInfo() {
        return ((BrkrGetCloudInfoResponse.Builder) sendRequest(
                BrokerRequests.requestType(),
                BrkrRequestEnvelope.newBuilder()
                        .setGetCloudInfo(BrkrGetCloudInfoRequest.newBuilder())
                        .build(),
                BrkrGetCloudInfoResponse.newBuilder()
        )).build();
    }

    @NotNull
    public Observable<NotifyZoneUpdated> getZoneUpdates() {
        return zoneUpdates;
    }

    @NotNull
    @SneakyThrows
    public CloudUiClient awaitReady(long timeout, @NotNull TimeUnit unit) {
        // If the peer does not ask for UI info within the timeout, get throws TimeoutException;
        // SneakyThrows rethrows this and the other checked exceptions from get without declaring
        // them.
        uiInfoFuture.get(timeout, unit);

        return this;
    }

    @NotNull
    public static CloudUiClientBuilder builder() {
        return new CloudUiClientBuilder();
    }

    public static final class CloudUiClientBuilder extends AbstractClient.AbstractBuilder {

        /**
         * An empty string means no guid was set.
         */
        @NotNull private String guid = "";

        private CloudUiClientBuilder() {}

        @NotNull
        public CloudUiClientBuilder setGuid(@NotNull String guid) {
            this.guid = guid;
            return this;
        }

        @NotNull
        protected CloudUiClient createCloudUiClient(@NotNull AgentConnection.ConnectionConfig config) {
            // a random guid is generated when none was set
            String guid = this.guid.isEmpty() ? RandomStrings.generate(20) : this.guid;

            return new CloudUiClient(config, guid);
        }

        @NotNull
        @Override
        protected AbstractClient create(@NotNull AgentConnection.ConnectionConfig config) {
            // Hook called by the base builder, which delegates to createCloudUiClient.
            return createCloudUiClient(config);
        }
    };
}
