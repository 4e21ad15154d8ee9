/*
 * Shows the newest sample of one counter, looked up by name, and refreshes it on the Swing event
 * thread each time the context stream emits. The counter's index is resolved on first use and
 * cached. Each update takes the last record, turns it into a number with a caller-supplied getter
 * and formats it. When no record is available, a not-available text is shown. Removing the label
 * from its parent disposes the subscription.
 */
package com.alvero.ak.summary;

import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.ak.ae.format.ValueFormat;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CounterLabel extends JLabel {
  @NotNull private final String counterName;
  @NotNull private final CounterValueGetter valueGetter;
  @NotNull private final ValueFormat formatter;
  @NotNull private final Disposable subscription;

  /**
   * -1 means the counter has not been found yet. Once an index is found, it is reused for every
   * later context without another name lookup.
   */
  private int counterIndex = -1;

  public CounterLabel(
      @NotNull Observable<ProfilingContext> contextObs,
      @NotNull String counterName,
      @NotNull CounterValueGetter valueGetter,
      @NotNull ValueFormat formatter) {
    super(ValueFormatter2.stringOrNa(null));
    this.counterName = counterName;
    this.valueGetter = valueGetter;
    this.formatter = formatter;
    subscription = contextObs.observeOn(EdtScheduler.edt()).subscribe(this::update);
  }

  /**
   * Disposing here stops updates once the label leaves the component hierarchy. The subscription
   * is created only in the constructor.
   */
  @Override public void removeNotify() {
    Disposables.dispose(subscription);
    super.removeNotify();
  }

  @Nullable
  private CounterRecordProto findLatestRecord(@NotNull ProfilingContext context) {
    // While the index is unresolved, each update retries the lookup. The result is null until the
    // name appears among the snapshots.
    if (counterIndex < 0) {
      counterIndex = context.getSnapshots().indexOf(counterName);
      if (counterIndex < 0) return null;
    }
    var counter = context.getCounter(counterIndex);
    var n = counter.getSampleCount();
    // With n samples, index n - 1 is the newest record. With zero samples, null is returned so
    // update shows the not-available text.
    return n > 0 ? counter.getRecordAt(n - 1) : null;
  }

  private void update(@NotNull ProfilingContext context) {
    var r = findLatestRecord(context);
    if (r != null) {
      // The definition is read at the same cached index as the record, so the getter receives a
      // matching definition and record.
      var proto = context.getSnapshots().getDefinition(counterIndex);
      setText(formatter.format(valueGetter.getValue(proto, r)));
    } else {
      setText(ValueFormatter2.formatCountOrNa(-1L));
    }
  }

  /**
   * Turns a counter definition and one of its records into a number. Some getters read only the
   * record, such as used or committed memory. Others read only the definition, such as a pool's
   * maximum size.
   */
  public interface CounterValueGetter {
    double getValue(@NotNull CounterDefinitionRecordProto definition, @NotNull CounterRecordProto record);
  }
}
