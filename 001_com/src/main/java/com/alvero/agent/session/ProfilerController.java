/*
 * Manages one websocket connection to a profiler agent on behalf of typed subclasses. The
 * connection is created lazily on the first request, dropped on disconnect, and refused for good
 * after terminate. State moves among DISCONNECTED, CONNECTED and TERMINATED under the object lock,
 * while listeners are notified outside the lock from a snapshot of the list. A nested listener
 * reacts when the socket ends, and the nested builder turns an endpoint, path and proxy settings
 * into the socket builder a subclass wraps.
 */
package com.alvero.agent.session;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.proxy.ProxyAuthenticator;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.websocket.StateValidator;
import com.alvero.websocket.StreamConsumer;
import com.alvero.websocket.TimeoutConfig;
import com.alvero.websocket.WebSocketClient;
import com.alvero.errors.WrapperException;
import com.alvero.support.AddressUtils;
import com.alvero.support.Utils;
import com.alvero.support.net.ServerAddress;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static com.alvero.agent.session.ConnectionState.CONNECTED;
import static com.alvero.agent.session.ConnectionState.DISCONNECTED;
import static com.alvero.agent.session.ConnectionState.TERMINATED;

/**
 * ControllerType is the concrete subclass, so connect can return it for chaining.
 */
public abstract class ProfilerController<ControllerType extends ProfilerController<ControllerType>> implements AutoCloseable {
    @NotNull
    private final WebSocketClient.Builder connectionParams;

    /**
     * Volatile so getState and isTerminated can read it without the lock; every write happens
     * inside a synchronized block.
     */
    @NotNull
    private volatile ConnectionState state = DISCONNECTED;
    @Nullable
    private WebSocketClient connection;

    @NotNull
    private final ProfilerController<ControllerType>.SessionListener connectionListener = new SessionListener();

    /**
     * A synchronized list so listeners can be added from any thread; notifyStateChanged copies it
     * first, so a listener may remove itself during a callback.
     */
    @NotNull
    private final List<ConnectionStateListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Installed on each new connection's session in ensureConnection; changing it does not reach a
     * connection that already exists.
     */
    @Nullable
    private StreamConsumer sessionHandler;
    private boolean autoReconnect = true;

    protected ProfilerController(@NotNull WebSocketClient.Builder connectionParams) {
        this.connectionParams = connectionParams;
    }

    @Override
    public final void close() {
        terminate();
    }

    /**
     * Idempotent: a second call returns a completed future and does not notify again. The
     * connection is detached under the lock, but the disconnect and notification run after the
     * lock is released.
     */
    public CompletableFuture<?> terminate() {
        WebSocketClient instance;
        synchronized (this) {
            if (state == TERMINATED) {
                return Utils.completedFuture();
            }
            state = TERMINATED;
            instance = connection;
            connection = null;
        }

        CompletableFuture<?> future;
        if (instance != null) {
            // Detaching the handler and listener first keeps the closing socket from delivering
            // requests or reporting its own end back to this controller.
            instance.getSession().setRequestHandler(null);
            instance.removeListener(connectionListener);
            future = instance.disconnect();
        } else {
            future = Utils.completedFuture();
        }

        notifyStateChanged(TERMINATED);
        return future;
    }

    @NotNull
    public final WebSocketClient.Builder getConnectionParams() {
        return connectionParams;
    }

    @NotNull
    public final InetSocketAddress getDefaultAddress() {
        return connectionParams.getAddress().getAddress();
    }

    @NotNull
    public final ServerAddress getAgentEndpoint() {
        return connectionParams.getAddress().toHttpRequest();
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setSessionHandler(@Nullable StreamConsumer sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    public void addListener(@NotNull ConnectionStateListener listener) {
        Preconditions.requireFalse(listeners.contains(listener));
        listeners.add(listener);
    }

    public void removeListener(@NotNull ConnectionStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyStateChanged(@NotNull ConnectionState connectionState) {
        ConnectionStateListener[] array = listeners.toArray(new ConnectionStateListener[0]);
        for (ConnectionStateListener listener : array) {
            listener.controllerStateChanged(connectionState);
        }
    }

    @Nullable
    public final WebSocketClient getConnection() {
        return connection;
    }

    @NotNull
    public final WebSocketClient requireConnection() {
        // Fails through the precondition when no connection is live; it does not connect.
        return Preconditions.requireNonNull(getConnection());
    }

    /**
     * Connects now instead of on the first request. A ConnectionException, but no other failure,
     * terminates the controller before it is rethrown, so it cannot be reused.
     */
    public ControllerType connect() {
        try {
            ensureConnection();
            //noinspection unchecked
            return (ControllerType) this;
        } catch (ConnectionException ex) {
            terminate();
            throw ex;
        }
    }

    /**
     * A hook that runs inside the connection attempt after the socket is up and before the
     * connection is stored; an exception from it aborts and disconnects that socket.
     */
    protected void onConnected(@NotNull WebSocketClient connection) {
        //Do nothing.
    }

    /**
     * Returns the existing connection or builds one while holding the lock, so concurrent callers
     * share a single connection and wait for the attempt to finish. A terminated controller
     * refuses with a WrapperException.
     */
    @NotNull
    protected final WebSocketClient ensureConnection() {
        WebSocketClient instance;
        synchronized (this) {
            if (connection != null) {
                return connection;
            }
            if (state == TERMINATED) {
                WrapperException ex = new WrapperException(new RuntimeException());
                ex.setMessage("Connection is terminated");
                throw ex;
            }
            instance = getConnectionParams().build();
            // Installed before the wait for connection, so the handler is already in place when
            // onConnected runs.
            instance.getSession().setRequestHandler(sessionHandler);
            try {
                ConnectedTasks.runConnected(instance, () -> {
                    instance.awaitConnected();
                    onConnected(instance);
                });
            } catch (RuntimeException e) {
                instance.getSession().setRequestHandler(null);
                instance.disconnect();
                throw e;
            }
            connection = instance;
            // The listener is added only once the attempt succeeds, so a failed attempt never
            // triggers disconnect or terminate through SessionListener.
            instance.addListener(connectionListener);
            state = CONNECTED;
        }

        notifyStateChanged(CONNECTED);
        return instance;
    }

    /**
     * Acts only from CONNECTED, so calling it while disconnected or after terminate does nothing
     * and notifies no one. Unlike terminate, it leaves the controller able to connect again.
     */
    public CompletableFuture<?> disconnect() {
        WebSocketClient instance;
        synchronized (this) {
            if (state != CONNECTED) {
                return Utils.completedFuture();
            }
            state = DISCONNECTED;
            instance = connection;
            connection = null;
        }

        CompletableFuture<?> future = Utils.completedFuture();
        if (instance != null) {
            instance.getSession().setRequestHandler(null);
            instance.removeListener(connectionListener);
            future = instance.disconnect();
        }

        notifyStateChanged(DISCONNECTED);
        return future;
    }

    @NotNull
    public ConnectionState getState() {
        return state;
    }

    public final boolean isTerminated() {
        return state == TERMINATED;
    }

    @NotNull
    protected <T extends AbstractMessage.Builder<T>> T sendRequest(@NotNull TimeoutConfig timeoutConfig, @NotNull MessageLite body, @NotNull T responseBuilder) {
        // Connects first if needed, so a request made after the socket dropped opens a new
        // connection. The result of requestInto, typed like responseBuilder, is returned.
        WebSocketClient client = ensureConnection();
        return ConnectedTasks.callConnected(client, () -> client.getSession().requestInto(timeoutConfig, body, responseBuilder));
    }

    protected void sendMessage(@NotNull TimeoutConfig timeoutConfig, @NotNull MessageLite body) {
        WebSocketClient client = ensureConnection();
        ConnectedTasks.callConnected(client, () -> client.getSession().requestInto(timeoutConfig, body, null));
    }

    /**
     * Collects the endpoint, path name and proxy settings; build turns them into a
     * WebSocketClient.Builder and lets the subclass wrap it in its controller type.
     */
    public static abstract class ControllerBuilder<BuilderType extends ControllerBuilder<BuilderType, ControllerType>, ControllerType extends ProfilerController<ControllerType>> {
        @Nullable
        private AgentEndpoint address;

        /**
         * Stored by setAuthToken and passed as the websocket path in build; it is empty unless
         * set.
         */
        @NotNull
        private String clientName = "";

        @Nullable
        private Proxy proxy;
        @Nullable
        private PasswordAuthentication passwordAuthentication;
        /**
         * When true, build ignores proxy and passwordAuthentication and looks both up from the
         * system instead.
         */
        private boolean useDefaultAuthenticator;

        @NotNull
        private BuilderType self() {
            //noinspection unchecked
            return (BuilderType) this;
        }

        @NotNull
        public BuilderType setAddress(@Nullable AgentEndpoint address) {
            this.address = address;
            return self();
        }

        @NotNull
        public BuilderType setEndpoint(@NotNull AgentEndpoint.EndpointBuilder endpointBuilder) {
            address = endpointBuilder.build();
            return self();
        }

        @NotNull
        public BuilderType setLocalPort(int port) {
            address = AgentEndpoint.newBuilder().setHostAndPort(AddressUtils.getLoopbackHostAddress(), port).build();
            return self();
        }

        @NotNull
        public BuilderType setAuthToken(@NotNull String clientName) {
            this.clientName = clientName;
            return self();
        }

        @NotNull
        public BuilderType setProxy(@Nullable Proxy proxy) {
            this.proxy = proxy;
            return self();
        }

        @NotNull
        public BuilderType setPasswordAuthentication(@Nullable PasswordAuthentication passwordAuthentication) {
            this.passwordAuthentication = passwordAuthentication;
            return self();
        }

        @NotNull
        public BuilderType setRemote(boolean useDefaultAuthenticator) {
            this.useDefaultAuthenticator = useDefaultAuthenticator;
            return self();
        }

        private void applyDefaultAuthenticator(@NotNull WebSocketClient.Builder params, @NotNull AgentEndpoint realAddress) {
            // The proxy is found for the endpoint's ws URI. Credentials are added only when the
            // JVM-wide default Authenticator is a ProxyAuthenticator; otherwise none are set.
            params.proxy(AddressUtils.findProxy(realAddress.toWsUri()));

            if (!(Authenticator.getDefault() instanceof ProxyAuthenticator auth1)) {
                return;
            }

            params.proxyAuth(auth1.createPasswordAuthentication());
        }

        @NotNull
        protected abstract ControllerType createController(@NotNull WebSocketClient.Builder params);

        @NotNull
        public ControllerType build() {
            // Fails unless an address was set; setAddress(null) clears it.
            AgentEndpoint realAddress = Preconditions.requireNonNull(address, "address");
            WebSocketClient.Builder params = WebSocketClient.builder()
                    .address(realAddress)
                    .path(clientName);

            if (useDefaultAuthenticator) {
                applyDefaultAuthenticator(params, realAddress);
            } else {
                params.proxy(proxy)
                        .proxyAuth(passwordAuthentication);
            }

            return createController(params);
        }

        @NotNull
        public ControllerType buildAndConnect() {
            return build().connect();
        }
    }

    /**
     * When the socket reaches TERMINATED, the controller drops to DISCONNECTED, so the next
     * request reconnects; without auto-reconnect it terminates instead.
     */
    private final class SessionListener implements StateValidator {
        @Override
        public void validateTransition(@NotNull WebSocketClient client, @NotNull com.alvero.websocket.ConnectionState newState) {
            // Other socket states are ignored; the controller reacts only when the socket ends.
            if (newState == com.alvero.websocket.ConnectionState.TERMINATED) {
                if (autoReconnect) {
                    disconnect();
                } else {
                    terminate();
                }
            }
        }
    }
}
