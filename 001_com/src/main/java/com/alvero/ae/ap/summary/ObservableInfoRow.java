/*
 * An InfoRow whose value text starts as the Formats.valueOrNone(null) placeholder and is replaced,
 * on the UI scheduler, by getText applied to each emitted ClassSet.
 */
package com.alvero.ae.ap.summary;

import com.alvero.annotations.NotNull;
import com.alvero.ui.common.Formats;
import com.alvero.ui.InfoRow;
import com.alvero.snapshot.ClassSet;
import com.alvero.rx.Schedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

public class ObservableInfoRow extends InfoRow {
  public ObservableInfoRow(@NotNull String caption, @NotNull Observable<ClassSet> stateOb, @NotNull Function<ClassSet, String> getText) {
    super(caption);
    this.setValueText(Formats.valueOrNone(null));
    stateOb.observeOn(Schedulers.uiScheduler()).subscribe(ss -> this.setValueText(getText.apply(ss)));
  }
}
