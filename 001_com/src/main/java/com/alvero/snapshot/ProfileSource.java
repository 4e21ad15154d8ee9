/*
 * Wraps a database together with an optional session that, when given, replaces the database's
 * current session in every lookup, so callers see either one fixed session or the database's live
 * one.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.probe.db.CallTreeTimes;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class ProfileSource {
  @NotNull
  private final Database source;
  @Nullable
  private final ProfilingSession override;

  public ProfileSource(@NotNull Database d) {
    this(d, null);
  }

  public ProfileSource(@NotNull Database d, @Nullable ProfilingSession session) {
    source = d;
    override = session;
  }

  @NotNull
  public Database getSource() {
    return source;
  }

  @NotNull
  public ProfilingSession getCurrent() {
    return override != null ? override : source.getCurrent();
  }

  @NotNull
  public Observable<ProfilingSession> observeCurrent() {
    // A fixed override is emitted through a new behavior subject, so a subscriber gets it at once
    // and no later value follows; without an override the database's own stream is returned.
    return override != null ? BehaviorSubject.createDefault(override) : source.observeCurrent();
  }

  @NotNull
  public CallTreeTimes getCurrentOptions() {
    return getCurrent().getCallTreeTimes();
  }
}
