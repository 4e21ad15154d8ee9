/*
 * Derives a three-valued load state from two inputs: a boolean activity stream from the tracker
 * and a stream of profiling sessions checked by the matcher. Each input event updates one of two
 * flags, `loading` or `hasData`, and then `refresh` recomputes the state. The state is published
 * through a behavior subject that starts at NO_DATA and emits only when the value changes. Both
 * subscriptions start in the constructor and stay live until `dispose` is called.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.function.Predicate;

public final class DataStatePresenter {
  @NotNull private final BehaviorSubject<LoadState> state;
  @NotNull private final Disposable sourceSubscription;
  @NotNull private final Disposable readySubscription;
  private final @NotNull Predicate<ProfilingSession> matcher;

  private boolean loading;
  private boolean hasData;

  public static @NotNull DataStatePresenter create(
      @NotNull ModeStateTracker<?> tracker,
      @NotNull Observable<ProfilingSession> sessions,
      @NotNull Predicate<ProfilingSession> matcher)
  {
    if (tracker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (sessions == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (matcher == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    return new DataStatePresenter(tracker, sessions, matcher);
  }

  private DataStatePresenter(
      @NotNull ModeStateTracker<?> tracker,
      @NotNull Observable<ProfilingSession> sessions,
      @NotNull Predicate<ProfilingSession> matcher)
  {
    if (tracker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (sessions == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (matcher == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // The subject is created before either subscription, because a source that emits during
    // `subscribe` calls `refresh`, which reads the current value.
    state = BehaviorSubject.createDefault(LoadState.NO_DATA);
    this.matcher = matcher;
    readySubscription = tracker.getActive().subscribe(this::onLoadingChanged);
    sourceSubscription = sessions.subscribe(this::onData);
  }

  /**
   * Ends both input subscriptions but does not complete the state subject, so observers of
   * `getState` get no terminal event.
   */
  public void dispose() {
    ObservableUtils.disposeQuietly(readySubscription);
    ObservableUtils.disposeQuietly(sourceSubscription);
  }

  public @NotNull Observable<LoadState> getState() {
    @NotNull BehaviorSubject<LoadState> subject = state;
    @NotNull 
    BehaviorSubject<LoadState> returnSubject0 = subject;
    if (returnSubject0 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return returnSubject0;
  }

  private @NotNull LoadState currentState() {
    // The subject was created with a default value, so `getValue` has a value here.
    LoadState stateValue = Preconditions2.requireNonNull(state.getValue());
    @NotNull 
    LoadState returnStateValue1 = stateValue;
    if (returnStateValue1 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return returnStateValue1;
  }

  private void setState(@NotNull LoadState newState) {
    if (newState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Equal states are not re-emitted; for example, a tracker toggle while `hasData` is true
    // recomputes DATA again but emits nothing.
    if (!Objects.equals(newState, currentState())) {
      state.onNext(newState);
    }
  }

  private void onLoadingChanged(boolean commandActive) {
    loading = commandActive;
    refresh();
  }

  private void onData(@NotNull ProfilingSession session) {
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only the latest session counts: a non-matching session after a matching one sets the flag
    // back to false.
    hasData = matcher.test(session);
    refresh();
  }

  /**
   * Matching data takes priority over activity: hasData true gives DATA whatever `loading` is;
   * hasData false with loading true gives LOADING; both false give NO_DATA.
   */
  private void refresh() {
    if (hasData) {
      setState(LoadState.DATA);
      return;
    }
    if (!loading) {
      setState(LoadState.NO_DATA);
      return;
    }
    setState(LoadState.LOADING);
  }

  public enum LoadState {
    NO_DATA,
    LOADING,
    DATA
  }
}
