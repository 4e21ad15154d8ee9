/*
 * Manages one lazily opened transport connection to an agent endpoint, tracks a disconnected,
 * connected or terminated state, and tells registered listeners of each change. openConnection
 * builds a Transport from the stored builder, waits for it, runs the onConnected hook, and only
 * then publishes it; request and send both go through openConnection, so the first message opens
 * the connection. Termination is final: once terminated, openConnection throws instead of
 * reconnecting. An inner listener turns a transport's own terminated state into disconnect. The
 * nested Builder puts endpoint, agent name and proxy settings into a Transport.Builder and hands
 * it to the subclass's createController.
 */
package com.alvero.control;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.MessageLite;
import com.alvero.proxy.ProxyAuthenticator;
import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.NetworkAddressValidator;
import com.alvero.util2.net.SitePage;
import com.alvero.f.websocket.AgentEndpoint;
import com.alvero.f.websocket.MessageHandler;
import com.alvero.f.websocket.TimeoutConfig;
import com.alvero.f.websocket.Transport;
import com.alvero.f.websocket.Validator;
import com.alvero.websocket.ConnectionState;
import com.alvero.client.ControllerState;
import com.alvero.ssl.error.WrapperException;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Controller2<ControllerType extends Controller2<ControllerType>> implements AutoCloseable {

    /**
     * Volatile so getState and isTerminated can read it without the lock; terminate,
     * openConnection and disconnect change it only inside synchronized blocks.
     */
    private volatile @NotNull ControllerState state = ControllerState.DISCONNECTED;
    private final @NotNull Transport.Builder connectionBuilder;
    /**
     * Set only after a successful open and cleared to null by disconnect or terminate, so a
     * non-null value means the controller is connected.
     */
    private @Nullable Transport connection;
    private final @NotNull ConnectionListener stateListener = new ConnectionListener();
    private final @NotNull ArrayList<ControllerListener> listeners = new ArrayList<>();
    /**
     * Copied onto each newly built connection's session in openConnection, so changing it later
     * does not reach a connection that is already open.
     */
    private @Nullable MessageHandler eventHandler;

    protected Controller2(@NotNull Transport.Builder connectionBuilder) {
        this.connectionBuilder = connectionBuilder;
    }

    @Override
    public final void close() {
        terminate();
    }

    /**
     * Idempotent: a second call returns an already completed future and notifies no one. The
     * connection is taken and cleared under the lock, while the slower detach and disconnect run
     * outside it. The returned future is the transport's disconnect future, or a completed one
     * when nothing was open, and listeners hear TERMINATED in both cases.
     */
    public CompletableFuture<?> terminate() {
        final Transport connection;
        synchronized (this) {
            if (this.state == ControllerState.TERMINATED) {
                return MathUtils.completedFuture();
            }
            this.state = ControllerState.TERMINATED;
            connection = this.connection;
            this.connection = null;
        }

        final CompletableFuture<?> future;
        if (connection != null) {
            // Handler and state listener are removed before disconnecting so the shutdown does not
            // call back into this controller.
            connection.getSession().setEventHandler(null);
            connection.removeListener(stateListener);
            future = connection.disconnect();
        } else {
            future = MathUtils.completedFuture();
        }

        notifyStateChanged(ControllerState.TERMINATED);

        return future;
    }

    public final @NotNull Transport.Builder getConnectionBuilder() {
        return connectionBuilder;
    }

    public final @NotNull InetSocketAddress getAddress() {
        return connectionBuilder.getAddress().getAddress();
    }

    @NotNull
    public final SitePage getAgentAddress() {
        return connectionBuilder.getAddress().getHttpEndpoint();
    }

    public void setEventHandler(@Nullable MessageHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * A listener that is already registered is passed to Checks.fail rather than accepted
     * silently.
     */
    public void addListener(@NotNull ControllerListener listener) {
        if (this.listeners.contains(listener)) {
            Checks.fail();
        }
        this.listeners.add(listener);
    }

    public void removeListener(@NotNull ControllerListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyStateChanged(@NotNull ControllerState state) {
        // Iterates over a copy so a listener may add or remove listeners from inside its callback
        // without breaking the loop.
        for (final ControllerListener listener : this.listeners.toArray(new ControllerListener[0])) {
            listener.controllerStateChanged(state);
        }
    }

    public final @Nullable Transport getConnection() {
        return connection;
    }

    @NotNull
    public final Transport requireConnection() {
        // Unlike request, this never opens a connection; it throws NullPointerException when none
        // is open.
        return Objects.requireNonNull(this.getConnection());
    }

    /**
     * Only a ConnectionException terminates the controller before being rethrown, which leaves it
     * unusable; other runtime exceptions pass through with the state unchanged. The cast holds
     * because ControllerType is the subclass's own type.
     */
    public ControllerType connect() {
        try {
            this.openConnection();
            return (ControllerType) this;
        } catch (ConnectionException ce) {
            this.terminate();
            throw ce;
        }
    }

    /**
     * Runs under the instance lock after the transport reports connected and before the connection
     * is published; a RuntimeException thrown here aborts the open.
     */
    protected void onConnected(@NotNull Transport connection) {
    }

    /**
     * The whole open runs under the lock, so concurrent callers wait and then receive the same
     * connection. The event handler is installed before connecting so early events reach it. On
     * failure the handler is cleared, the transport is disconnected, and both the field and the
     * state stay as they were. The state listener is attached only after success, and listeners
     * are told outside the lock.
     */
    protected final @NotNull Transport openConnection() {
        final Transport connection;
        synchronized (this) {
            if (this.connection != null) {
                return this.connection;
            }
            if (state == ControllerState.TERMINATED) {
                final WrapperException exception = new WrapperException(new RuntimeException());
                exception.setDetailMessage("Connection is terminated");
                throw exception;
            }
            connection = getConnectionBuilder().build();
            connection.getSession().setEventHandler(this.eventHandler);
            try {
                ConnectionHelper.invoke(connection, () -> {
                    connection.awaitConnected();
                    onConnected(connection);
                });
            } catch (RuntimeException e) {
                connection.getSession().setEventHandler(null);
                connection.disconnect();
                throw e;
            }
            this.connection = connection;
            connection.addListener(this.stateListener);
            this.state = ControllerState.CONNECTED;
        }
        notifyStateChanged(ControllerState.CONNECTED);
        return connection;
    }

    /**
     * Acts only from CONNECTED, so a terminated controller stays terminated. Afterwards the state
     * is DISCONNECTED, so the next request opens a fresh connection. Unlike terminate, the
     * disconnect future is not returned.
     */
    public void disconnect() {
        final Transport connection;
        synchronized (this) {
            if (state != ControllerState.CONNECTED) {
                return;
            }
            this.state = ControllerState.DISCONNECTED;
            connection = this.connection;
            this.connection = null;
        }

        if (connection != null) {
            connection.getSession().setEventHandler(null);
            connection.removeListener(stateListener);
            connection.disconnect();
        }

        notifyStateChanged(ControllerState.DISCONNECTED);
    }

    @NotNull
    public ControllerState getState() {
        return this.state;
    }

    public final boolean isTerminated() {
        return state == ControllerState.TERMINATED;
    }

    @NotNull
    protected <T extends AbstractMessage.Builder<T>> T request(@NotNull TimeoutConfig timeoutConfig,
                                                               @NotNull MessageLite message,
                                                               @NotNull T builder) {
        // Opens the connection if needed, so the first request also connects.
        final Transport connection = this.openConnection();
        return ConnectionHelper.invoke(connection, () -> connection.getSession().request(timeoutConfig, message, builder));
    }

    protected void send(@NotNull TimeoutConfig timeoutConfig,
                        @NotNull MessageLite message) {
        final Transport connection = this.openConnection();
        // Passes a null builder and ignores the result.
        ConnectionHelper.invoke(connection, () -> connection.getSession().request(timeoutConfig, message, (AbstractMessage.Builder) null));
    }

    /**
     * When the transport reports TERMINATED, this calls disconnect, which clears the stored
     * connection so that the next request opens a new one instead of using the dead transport.
     */
    private final class ConnectionListener implements Validator {

        @Override
        public void validate(@NotNull Transport connection, @NotNull ConnectionState state) {
            if (state == ConnectionState.TERMINATED) {
                disconnect();
            }
        }
    }

    public static abstract class Builder<
            BuilderType extends Builder<BuilderType, ControllerType>,
            ControllerType extends Controller2<ControllerType>
            > {
        private @Nullable AgentEndpoint address;

        /**
         * Passed to the transport as the agent name; defaults to empty.
         */
        private @NotNull String host = "";
        private @Nullable Proxy proxy;
        private @Nullable PasswordAuthentication authentication;
        // when set, proxy and credentials come from the system settings instead of the fields above
        private boolean authenticate;

        private @NotNull BuilderType self() {
            return (BuilderType) this;
        }

        public @NotNull BuilderType setAddress(@Nullable AgentEndpoint address) {
            this.address = address;
            return self();
        }

        public @NotNull BuilderType setAddressBuilder(@NotNull AgentEndpoint.Builder addressBuilder) {
            this.address = addressBuilder.build();
            return self();
        }

        /**
         * Replaces any earlier address with the local host at the given port.
         */
        public @NotNull BuilderType setPort(int port) {
            this.address = AgentEndpoint.builder()
                    .setHostAndPort(NetworkAddressValidator.getLocalHost(), port)
                    .build();
            return self();
        }

        public @NotNull BuilderType setHost(@NotNull String host) {
            this.host = host;
            return self();
        }

        public @NotNull BuilderType setProxy(@Nullable Proxy proxy) {
            this.proxy = proxy;
            return self();
        }

        public @NotNull BuilderType setAuthentication(@Nullable PasswordAuthentication authentication) {
            this.authentication = authentication;
            return self();
        }

        public @NotNull BuilderType setAuthenticate(boolean authenticate) {
            this.authenticate = authenticate;
            return self();
        }

        /**
         * Looks up a proxy for the endpoint's WebSocket URI. Proxy credentials are set only when
         * the default Authenticator is a ProxyAuthenticator; otherwise none are set.
         */
        private void configureAuthenticator(@NotNull Transport.Builder connectionBuilder,
                                            @NotNull AgentEndpoint addr) {
            connectionBuilder.setProxy(NetworkAddressValidator.findProxy(addr.getWsUri()));

            final Authenticator authenticator = Authenticator.getDefault();

            if (!(authenticator instanceof ProxyAuthenticator)) {
                return;
            }

            connectionBuilder.setProxyAuth(((ProxyAuthenticator) authenticator).getProxyAuthentication());
        }

        protected abstract @NotNull ControllerType createController(@NotNull Transport.Builder connectionBuilder);

        public @NotNull ControllerType build() {
            // The address is required; without one, build throws NullPointerException with the
            // message "address".
            AgentEndpoint addr = Objects.requireNonNull(address, "address");

            final Transport.Builder connectionBuilder = Transport.builder()
                    .setEndpoint(addr)
                    .setAgentName(host);

            // When authenticate is true, the explicit proxy and authentication fields are ignored.
            if (authenticate) {
                configureAuthenticator(connectionBuilder, addr);
            } else {
                connectionBuilder
                        .setProxy(proxy)
                        .setProxyAuth(authentication);
            }

            return createController(connectionBuilder);
        }

        public @NotNull ControllerType buildAndConnect() {
            // If connecting fails with a ConnectionException, the new controller is terminated
            // before the exception propagates.
            return build().connect();
        }
    }
}
