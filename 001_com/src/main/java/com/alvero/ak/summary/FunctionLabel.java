/*
 * A label whose text is recomputed by a caller-supplied function each time the context stream
 * emits. The function runs on the Swing event thread. Until the first emission, the label shows
 * the not-available placeholder.
 */
package com.alvero.ak.summary;

import com.alvero.rx.EdtScheduler;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.graph.ProfilingContext;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public final class FunctionLabel extends JLabel {
  public FunctionLabel(@NotNull Observable<ProfilingContext> contextObs, @NotNull Function<ProfilingContext, String> transformation) {
    super(ValueFormatter2.stringOrNa(null));
    contextObs.observeOn(EdtScheduler.edt()).subscribe(context -> setText(transformation.apply(context)));
  }
}
