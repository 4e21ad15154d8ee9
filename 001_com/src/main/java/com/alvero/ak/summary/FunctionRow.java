/*
 * An expandable text panel, titled for its dialog, whose text is recomputed by a caller-supplied
 * function on each context emission. It is used for long values such as paths or command lines.
 * The placeholder text is set before the first emission.
 */
package com.alvero.ak.summary;

import com.alvero.rx.EdtScheduler;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.graph.ProfilingContext;
import com.alvero.ui.ExpandableTextPanel;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class FunctionRow extends ExpandableTextPanel {
  public FunctionRow(@NotNull String dialogTitle, @NotNull Observable<ProfilingContext> contextObs, @NotNull Function<ProfilingContext, String> transformation) {
    super(dialogTitle);
    setText(ValueFormatter2.stringOrNa(null));
    contextObs.observeOn(EdtScheduler.edt()).subscribe(context -> setText(transformation.apply(context)));
  }
}
