/*
 * Pairs a database table with an optional fixed class selection. When that selection is given, it
 * replaces the table's own selection for both the current value and the observable stream.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.g.cputime.CallTreeTimes;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class SnapshotSource {
  private final @NotNull DatabaseTable source;
  private final @Nullable ClassSet initialSelection;

  public SnapshotSource(@NotNull DatabaseTable source) {
    this(source, null);
  }

  public SnapshotSource(@NotNull DatabaseTable source, @Nullable ClassSet selection) {
    this.source = source;
    this.initialSelection = selection;
  }

  public @NotNull DatabaseTable getSource() {
    return source;
  }

  public @NotNull ClassSet getSelection() {
    return initialSelection != null ? initialSelection : source.getSelection();
  }

  public @NotNull Observable<ClassSet> observeSelection() {
    // A fixed selection gets a new BehaviorSubject that emits it at once to each subscriber and
    // never changes. Otherwise the table's own stream is returned.
    return initialSelection != null ? BehaviorSubject.createDefault(initialSelection) : source.observeSelection();
  }

  public @NotNull CallTreeTimes getSelectionDescriptor() {
    return getSelection().getDescriptor();
  }
}
