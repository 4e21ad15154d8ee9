/*
 * Tracks a mode value together with an agent connection state and publishes whether both are
 * acceptable at the same time. Connection states flow into setConnectionState and mode values into
 * onModeChanged. Each change recomputes the active flag in refreshActive, which is true only when
 * a mode has arrived, the filter accepts it and the connection is CONNECTED. The static helpers
 * build both streams from a Database, the factories bind them in turn, and dispose releases the
 * two subscriptions.
 */
package com.alvero.ui;

import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.ConnectionStateListener;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.support.Utils;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ModeStateTracker<Mode> {

    // conjunction of mode and connection state
    @NotNull
    private final BehaviorSubject<Boolean> active = BehaviorSubject.createDefault(false);
    @NotNull
    private final BehaviorSubject<Mode> mode = BehaviorSubject.create();

    @Nullable2
    private ConnectionState connectionState;

    @Nullable2
    private Disposable modeSubscription;
    /**
     * Starts as alwaysFalse so that the refreshActive run from bindConnection, before bindMode
     * supplies the real filter, yields false.
     */
    @NotNull
    private Predicate<Mode> modeFilter = Utils.alwaysFalse();

    @Nullable2
    private Disposable connectionSubscription;

    /**
     * With a live agent session, returns a BehaviorSubject seeded with the current state and fed
     * by a session listener, so new subscribers get the latest state first. With no session, the
     * stream completes empty, connectionState stays null, and the tracker never becomes active.
     */
    @NotNull
    public static Observable<ConnectionState> connectionStates(@NotNull Database database) {
        var session = database.getAgentSession();
        if (session != null) {
            var connection = BehaviorSubject.createDefault(session.getConnectionState());
            session.addListener((ConnectionStateListener) connection::onNext);
            return connection;
        } else {
            return Observable.empty();
        }
    }

    /**
     * Without a session, or once the session is TERMINATED, modes come from the recorded profiling
     * sessions in the database. Otherwise they come from a BehaviorSubject seeded with the
     * session's current status and updated by a status listener.
     */
    @NotNull
    public static Observable<ProfilingModeTableProto> profilingModes(@NotNull Database database) {
        var session = database.getAgentSession();
        if (session == null || session.getConnectionState() == ConnectionState.TERMINATED) {
            return database
                    .getProfilingSessions()
                    .map(profilingSession -> profilingSession.getEvents().getProfilingModeTable());
        } else {
            var mode = BehaviorSubject.createDefault(session.getStatus().getProfilingModes());
            session.addStatusListener((previous, status) -> mode.onNext(status.getProfilingModes()));
            return mode;
        }
    }

    @NotNull
    public static <T> ModeStateTracker<T> create(@NotNull Observable<ConnectionState> connectionStates,
                                                 @NotNull Observable<T> modes,
                                                 @NotNull Predicate<T> filter) {
        // bindConnection runs while modeFilter is still alwaysFalse, so active stays false until
        // bindMode installs the filter and a mode arrives.
        return new ModeStateTracker<T>()
                .bindConnection(connectionStates)
                .bindMode(modes, filter);
    }

    @NotNull
    public static <T> ModeStateTracker<T> createFromProfile(@NotNull Database database,
                                                            @NotNull Function<ProfilingModeTableProto, T> modeExtractor,
                                                            @NotNull Predicate<T> filter) {
        var modes = profilingModes(database)
                .map(modeExtractor::apply);
        return create(connectionStates(database), modes, filter);
    }

    private ModeStateTracker() {
    }

    public void dispose() {
        ObservableUtils.disposeQuietly(connectionSubscription);
        ObservableUtils.disposeQuietly(modeSubscription);
    }

    @NotNull
    private ModeStateTracker<Mode> bindConnection(@NotNull Observable<ConnectionState> states) {
        ObservableUtils.disposeQuietly(connectionSubscription);
        this.connectionSubscription = states.subscribe(this::setConnectionState);
        refreshActive();
        return this;
    }

    @NotNull
    private ModeStateTracker<Mode> bindMode(@NotNull Observable<Mode> modes,
                                      @NotNull Predicate<Mode> filter) {
        ObservableUtils.disposeQuietly(modeSubscription);
        this.modeFilter = filter;
        this.modeSubscription = modes.subscribe(this::onModeChanged);
        refreshActive();
        return this;
    }

    @NotNull
    public Observable<Boolean> getActive() {
        return active;
    }

    public boolean isActive() {
        // active is created with a default of false and only ever receives booleans, so it always
        // holds a value.
        return Preconditions2.requireNonNull(active.getValue());
    }

    private void setActive(boolean isActive) {
        // Emits only on a real change, so subscribers to getActive never see the same value twice
        // in a row.
        if (!Objects.equals(isActive, isActive())) {
            active.onNext(isActive);
        }
    }

    public @NotNull Observable<Mode> getMode() {
        return mode;
    }

    private void setMode(@NotNull Mode value) {
        if (!Objects.equals(mode.getValue(), value)) {
            mode.onNext(value);
        }
    }

    private void setConnectionState(@NotNull ConnectionState state) {
        if (!Objects.equals(this.connectionState, state)) {
            this.connectionState = state;
            refreshActive();
        }
    }

    private void onModeChanged(@NotNull Mode value) {
        setMode(value);
        refreshActive();
    }

    /**
     * Example: mode M arrives and the filter accepts it while the connection is in any state other
     * than CONNECTED, so active stays false. A later CONNECTED state turns it true, and a mode the
     * filter rejects turns it false again.
     */
    private void refreshActive() {
        var currentMode = mode.getValue();
        var isActive =
                currentMode != null
                        && modeFilter.test(currentMode)
                        && connectionState == ConnectionState.CONNECTED;
        setActive(isActive);
    }
}
