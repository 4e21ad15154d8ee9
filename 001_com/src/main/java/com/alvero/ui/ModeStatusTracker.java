/*
 * Combines a stream of controller connection states with a stream of modes, and publishes whether
 * the latest mode passes a predicate while the controller is connected. The factories subscribe a
 * new tracker to both streams. Each emission stores the new value and calls update, which
 * recomputes the flag and emits it through runningStates only when it changes. dispose ends both
 * subscriptions.
 */
package com.alvero.ui;

import com.alvero.control.AgentClient;
import com.alvero.client.ControllerState;
import com.alvero.graph.Database;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.rx.Disposables;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks whether the current mode matches a predicate while the controller is connected
 */
public final class ModeStatusTracker<Mode> {

    /**
     * Starts at false, so isRunning always has a value to return, and the flag stays false until
     * both streams allow otherwise.
     */
    @NotNull
    private final BehaviorSubject<Boolean> runningStates = BehaviorSubject.createDefault(false);
    /**
     * Has no initial value: until the first mode arrives getValue returns null, and update reports
     * not running.
     */
    @NotNull
    private final BehaviorSubject<Mode> modes = BehaviorSubject.create();

    @Nullable
    private Disposable modeSubscription;
    @NotNull
    private Predicate<Mode> modePredicate = MathUtils.defaultPredicate();

    /**
     * Last distinct controller state; it stays null if the state stream never emits, which keeps
     * the tracker not running.
     */
    @Nullable
    private ControllerState connection;
    @Nullable
    private Disposable connectionSubscription;

    /**
     * Seeds a subject with the controller's current state and forwards each later state change;
     * with no controller the stream is empty, so a tracker bound to it is never running.
     */
    @NotNull
    public static Observable<ControllerState> connectionStates(@NotNull Database database) {
        AgentClient controller = database.getController();
        if (controller != null) {
            BehaviorSubject<ControllerState> states = BehaviorSubject.createDefault(controller.getState());
            controller.addStateListener(states::onNext);
            return states;
        } else {
            return Observable.empty();
        }
    }

    /**
     * With a controller, starts from its current profiling-mode table and emits the table from
     * each status change; without one, derives the table from each state the database publishes.
     */
    @NotNull
    public static Observable<ProfilingModeTableProto> profilingModeTables(@NotNull Database database) {
        AgentClient controller = database.getController();
        if (controller != null) {
            BehaviorSubject<ProfilingModeTableProto> s = BehaviorSubject.createDefault(controller.getStatus().getProfilingModes());
            controller.notifyStatusChanged((old, value) -> s.onNext(value.getProfilingModes()));
            return s;
        } else {
            return database.getStates().map(context -> (ProfilingModeTableProto) context.getAgentStatus().getProfilingModes());
        }
    }

    /**
     * The connection is bound before the modes; since update runs after each bind and on every
     * emission, the order does not change the final flag.
     */
    @NotNull
    public static <T> ModeStatusTracker<T> create(@NotNull Observable<ControllerState> states, @NotNull Observable<T> modes, @NotNull Predicate<T> running) {
        return new ModeStatusTracker<T>().bindConnection(states).bindMode(modes, running);
    }

    @NotNull
    public static <T> ModeStatusTracker<T> createMapped(@NotNull Database database, @NotNull Function<ProfilingModeTableProto, T> transform, @NotNull Predicate<T> running) {
        return create(
                connectionStates(database),
                profilingModeTables(database).map(transform::apply),
                running);
    }

    private ModeStatusTracker() {
    }

    /**
     * Ends both subscriptions without completing the subjects, so the last running flag and mode
     * remain readable.
     */
    public void dispose() {
        Disposables.disposeQuietly(connectionSubscription);
        Disposables.disposeQuietly(modeSubscription);
    }

    @NotNull
    private ModeStatusTracker<Mode> bindConnection(@NotNull Observable<ControllerState> states) {
        // Dropping any earlier subscription first keeps a rebind from leaving two sources feeding
        // the tracker.
        Disposables.disposeQuietly(connectionSubscription);
        connectionSubscription = states.subscribe(this::onConnectionChanged);
        update();
        return this;
    }

    @NotNull
    private ModeStatusTracker<Mode> bindMode(@NotNull Observable<Mode> modes, @NotNull Predicate<Mode> running) {
        Disposables.disposeQuietly(modeSubscription);
        // The predicate is set before subscribing because a subject that holds a value delivers it
        // at once, and update then tests the mode with this predicate.
        this.modePredicate = running;
        modeSubscription = modes.subscribe(this::onModeChanged);
        update();
        return this;
    }

    @NotNull
    public Observable<Boolean> getRunningStates() {
        return runningStates;
    }

    public boolean isRunning() {
        return Objects.requireNonNull(runningStates.getValue());
    }

    private void setRunning(boolean value) {
        // Emits only on a change, so subscribers never see the same value twice in a row.
        if (Objects.equals(value, isRunning())) return;
        runningStates.onNext(value);
    }

    @NotNull
    public Observable<Mode> getModes() {
        return modes;
    }

    private void setMode(@NotNull Mode value) {
        // Repeated equal modes are not re-emitted, though onModeChanged still runs update.
        if (Objects.equals(modes.getValue(), value)) return;
        modes.onNext(value);
    }

    private void onConnectionChanged(@NotNull ControllerState state) {
        // An equal state is ignored without recomputing.
        if (Objects.equals(connection, state)) return;
        connection = state;
        update();
    }

    private void onModeChanged(@NotNull Mode mode) {
        setMode(mode);
        update();
    }

    private void update() {
        // note: modes & connection can be initialized in any order, but it only depends on final set state
        Mode mode = modes.getValue();
        // True only when a mode exists, passes the predicate and the controller is CONNECTED; a
        // matching mode with the controller in any other state yields false.
        boolean running = (mode != null) && modePredicate.test(mode) && (connection == ControllerState.CONNECTED);
        setRunning(running);
    }
}
