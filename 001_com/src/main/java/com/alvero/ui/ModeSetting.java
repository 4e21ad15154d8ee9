package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.snapshot.Database;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;
import java.util.function.Predicate;

/** A {@link ModeStateTracker} of one profiling mode, under the names the monitor view uses. */
public final class ModeSetting<T> {
  @NotNull private final ModeStateTracker<T> tracker;

  /**
   * Private, so every instance wraps a tracker that createFromProfile made in of.
   */
  private ModeSetting(@NotNull ModeStateTracker<T> tracker) {
    this.tracker = tracker;
  }

  /** As ModeStateTracker.createFromProfile: the mode read from the database's profiling modes. */
  @NotNull
  public static <T> ModeSetting<T> of(@NotNull Database database,
                                      @NotNull Function<ProfilingModeTableProto, T> modeExtractor,
                                      @NotNull Predicate<T> enabled) {
    // One tracker per setting; both observables below come from it.
    return new ModeSetting<>(ModeStateTracker.createFromProfile(database, modeExtractor, enabled));
  }

  /** True while connected and the mode passes the predicate, as ModeStateTracker.getActive. */
  @NotNull
  public Observable<Boolean> enabledState() {
    return tracker.getActive();
  }

  /** The mode, for the info line's label, as ModeStateTracker.getMode. */
  @NotNull
  public Observable<T> labelState() {
    // Unlike enabledState, this is the mode itself, not filtered by the predicate.
    return tracker.getMode();
  }
}
