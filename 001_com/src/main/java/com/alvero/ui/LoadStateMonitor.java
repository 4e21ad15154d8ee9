/*
 * Turns two independent streams, a component's loading flag and a stream of profiling contexts,
 * into one three-valued load state that UI code can observe. Each incoming event updates one of
 * two cached flags. Then update() recomputes the state from both flags, and setState() publishes
 * it only when it differs from the last value. The state subject starts at NO_DATA, so observers
 * get a value before either source emits. Subscriptions stay active from construction until
 * dispose() is called.
 */
package com.alvero.ui;

import com.alvero.rx.Disposables;
import com.alvero.graph.ProfilingContext;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class LoadStateMonitor
{
    public enum LoadState
    {
        NO_DATA,
        LOADING,
        DATA
    }

    @NotNull
    private final Disposable dataSubscription;

    @NotNull
    private final Disposable loadingSubscription;

    @NotNull
    private final BehaviorSubject<LoadState> state;

    @NotNull
    private final Predicate<ProfilingContext> dataFilter;

    /**
     * Last loading flag received; it is false until the component reports otherwise.
     */
    private boolean loading;
    /**
     * Result of dataFilter on the most recent context only, not an accumulation over all contexts;
     * a later context that fails the filter clears it.
     */
    private boolean hasData;

    @NotNull
    public static LoadStateMonitor create(@NotNull final Loadable<?> dataComponent,
                                          @NotNull final Observable<ProfilingContext> dataObservable,
                                          @NotNull final Predicate<ProfilingContext> dataFilter)
    {
        if (dataComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (dataObservable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (dataFilter == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        return new LoadStateMonitor(dataComponent, dataObservable, dataFilter);
    }

    private LoadStateMonitor(@NotNull final Loadable<?> dataComponent,
                             @NotNull final Observable<ProfilingContext> dataObservable,
                             @NotNull final Predicate<ProfilingContext> dataFilter)
    {
        if (dataComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (dataObservable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (dataFilter == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        // The subject and filter are assigned before subscribing because a source that emits on
        // subscribe runs the handlers inside this constructor, and those handlers read both.
        state = BehaviorSubject.createDefault(LoadState.NO_DATA);
        this.dataFilter = dataFilter;
        loadingSubscription = dataComponent.observeLoading().subscribe(this::onLoadingChanged);
        dataSubscription = dataObservable.subscribe(this::onDataChanged);
    }

    public void dispose()
    {
        Disposables.dispose(loadingSubscription);
        Disposables.dispose(dataSubscription);
    }

    @NotNull
    public Observable<LoadState> getState()
    {
        final BehaviorSubject<LoadState> result = state;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    private LoadState currentState()
    {
        // This is never null, since the subject is created with a default value.
        final LoadState result = Objects.requireNonNull(state.getValue());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    private void setState(@NotNull final LoadState newState)
    {
        if (newState == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Duplicate states are dropped, so observers see only transitions and not every source
        // event.
        if (!Objects.equals(newState, currentState())) {
            state.onNext(newState);
        }
    }

    private void onLoadingChanged(final boolean loading)
    {
        this.loading = loading;
        update();
    }

    private void onDataChanged(@NotNull final ProfilingContext context)
    {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        hasData = dataFilter.test(context);
        update();
    }

    private void update()
    {
        // Data outranks loading: with loading true and hasData true the result is DATA, and
        // LOADING shows only while loading is true and no matching data has arrived.
        if (hasData) {
            setState(LoadState.DATA);
        } else if (!loading) {
            setState(LoadState.NO_DATA);
        } else {
            setState(LoadState.LOADING);
        }
    }
}
