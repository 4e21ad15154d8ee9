/*
 * Controller that answers requests arriving on its sessions and sends its own requests for agents
 * and cloud information. The constructor registers handleRequest as the event handler; a
 * GET_UI_INFO request is answered with buildUiInfo and completes infoReceived, which awaitReady
 * waits on, while zone notifications are pushed to getZoneUpdates subscribers. terminate completes
 * that stream before shutting down the base controller. Instances come from builder(), which
 * derives the id from the zone.
 */
package com.alvero.control;

import com.alvero.Natives;
import com.alvero.f.websocket.ProtoStreams;
import com.alvero.f.websocket.TimeoutConfig;
import com.alvero.f.websocket.Transport;
import com.alvero.f.websocket.WsSession;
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

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class UiController extends Controller2<UiController> {
    
    /**
     * Id sent in every UI info reply.
     */
    @NotNull
    private final String guid;
    /**
     * Completed when the first UI info reply has been written; later completions have no effect.
     */
    @NotNull
    private final CompletableFuture<?> infoReceived = new CompletableFuture<>();
    /**
     * Subscribers receive only the notifications that arrive after they subscribe.
     */
    @NotNull
    private final PublishSubject<NotifyZoneUpdated> zoneUpdates = PublishSubject.create();
    
    private UiController(@NotNull Transport.Builder builder, @NotNull String guid) {
        super(builder);
        
        if (builder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (guid == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        
        this.guid = guid;
        
        setEventHandler(this::handleRequest);
    }
    
    @Override
    public CompletableFuture<?> terminate() {
        // Completing the subject first lets subscribers see the end of the stream; any zone
        // notification after this is dropped by the subject.
        zoneUpdates.onComplete();
        
        return super.terminate();
    }
    
    /**
     * Reads one request envelope from the session and dispatches on its case; unsupported cases
     * are reported back through session.error.
     */
    private void handleRequest(@NotNull WsSession session) {
        if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        
        final UiRequestEnvelope.Builder builder = UiRequestEnvelope.newBuilder();
        ProtoStreams.readMessage(session, builder);
        final UiRequestEnvelope envelope = builder.build();
        
        switch (envelope.getRequestCase()) {
            case GET_UI_INFO: {
                ProtoStreams.writeMessage(session, buildUiInfo());
                // Completed only after the reply is written, so awaitReady returns once the info
                // has been sent; a failed write leaves it incomplete.
                infoReceived.complete(null);
                break;
            }
            case NOTIFY_ZONE_UPDATED: {
                zoneUpdates.onNext(envelope.getNotifyZoneUpdated());
                break;
            }
            default: {
                session.error("Unsupported request; " + envelope);
            }
        }
    }
    
    @NotNull
    public GetUiInfoResponse buildUiInfo() {
        final GetUiInfoResponse result = GetUiInfoResponse.newBuilder()
                .setGuid(guid)
                .setHost(Natives.getHostName())
                .setUser(SystemProperties.getProperty("user.name", ""))
                .setUiFullName("Example Profiler 2024.9-b159")
                .build();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public BrkrGetAgentsResponse requestAgents() {
        // request fills the supplied builder from the response and returns it.
        final BrkrGetAgentsResponse result = request(TimeoutConfig.ofDefaultTimeout(), BrkrRequestEnvelope.newBuilder()
                .setGetAgents(BrkrGetAgentsRequest.newBuilder())
                .build(), BrkrGetAgentsResponse.newBuilder())
                .build();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public BrkrGetCloudInfoResponse requestCloudInfo() {
        // Same request pattern as requestAgents, with a cloud info request in the envelope.
        final BrkrGetCloudInfoResponse result = request(TimeoutConfig.ofDefaultTimeout(), BrkrRequestEnvelope.newBuilder()
                .setGetCloudInfo(BrkrGetCloudInfoRequest.newBuilder())
                .build(), BrkrGetCloudInfoResponse.newBuilder())
                .build();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public Observable<NotifyZoneUpdated> getZoneUpdates() {
        // Exposed as an Observable so callers can subscribe but cannot push notifications.
        final PublishSubject<NotifyZoneUpdated> zoneUpdates1 = zoneUpdates;
        if (zoneUpdates1 == null) throw new IllegalStateException("Method must not return null");
        return zoneUpdates1;
    }
    
    @NotNull
    public UiController awaitReady(long timeout, @NotNull TimeUnit unit) {
        try {
            if (unit == null) throw new IllegalArgumentException("Parameter 2 must not be null");
            
            infoReceived.get(timeout, unit);
            
            if (this == null) throw new IllegalStateException("Method must not return null");
            return this;
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @NotNull
    public static UiController.Builder builder() {
        return new Builder();
    }
    
    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * setZone takes effect only if called before createController runs, because create reads zone
     * at that point.
     */
    public static final class Builder extends Controller2.Builder {
        
        @NotNull
        private String zone = "";
        
        private Builder() {
        }
        
        @NotNull
        public UiController.Builder setZone(@NotNull String zone) {
            if (zone == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            
            this.zone = zone;
            if (this == null) throw new IllegalStateException("Method must not return null");
            return this;
        }
        
        @NotNull
        protected UiController create(@NotNull Transport.Builder transport) {
            if (transport == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            
            // An empty zone, the default, gets a random 20-character id; otherwise the zone itself
            // is used as the id.
            final String guid = zone.isEmpty() ? RandomStrings.randomString(20) : zone;
            return new UiController(transport, guid);
        }
        
        @Override
        @NotNull
        protected Controller2 createController(@NotNull Transport.Builder transport) {
            if (transport == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            
            final UiController result = create(transport);
            if (result == null) throw new IllegalStateException("Method must not return null");
            return result;
        }
    }
}
