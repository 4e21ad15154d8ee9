/*
 * Shows one number from the newest sample of a named counter and updates it each time
 * sessionStream emits a ProfilingSession. The constructor subscribes on EventQueueScheduler, and
 * refresh looks up the latest record. The ValueGetter then picks a number from that record and the
 * counter definition, and the formatter turns it into text. The counter's index is looked up by
 * name once and then cached, and removeNotify ends the subscription.
 */
package com.alvero.ae.summary;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.snapshot.CounterTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JLabel;

public final class CounterValueLabel extends JLabel {

  @NotNull
  private final String counterName;

  @NotNull
  private final ValueGetter valueGetter;

  @NotNull
  private final ValueFormatter formatter;

  @NotNull
  private final Disposable subscription;

  // resolved lazily on the first session that knows the counter
  private int counterIndex = -1;

  public CounterValueLabel(@NotNull Observable<ProfilingSession> sessionStream, @NotNull String counterName,
      @NotNull ValueGetter valueGetter, @NotNull ValueFormatter formatter) {
    super(TimeLabels.orNA(null));
    this.counterName = counterName;
    this.valueGetter = valueGetter;
    this.formatter = formatter;
    subscription = sessionStream.observeOn(EventQueueScheduler.getInstance()).subscribe(this::refresh);
  }

  @Override
  public void removeNotify() {
    // The subscription is made only in the constructor, so once it is disposed here the label
    // stays frozen even if it is added to a container again.
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  @Nullable2
  private CounterRecordProto findCounterRecord(@NotNull ProfilingSession session) {
    // A failed lookup leaves counterIndex at -1, so the next session tries again. Once an index is
    // found, every later session reuses it without checking the name, so those sessions must keep
    // the counter at the same index.
    if (counterIndex < 0) {
      counterIndex = session.getSampleTable().indexOf(counterName);
      if (counterIndex < 0) {
        return null;
      }
    }
    CounterTable table = session.getFrame(counterIndex);
    int sampleCount = table.getSampleCount();
    // The newest sample is the last one, so with 5 samples getSample(4) is returned; an empty
    // table gives null and the label falls back to formatLong(-1).
    return sampleCount > 0 ? table.getSample(sampleCount - 1) : null;
  }

  private void refresh(@NotNull ProfilingSession session) {
    CounterRecordProto counter = findCounterRecord(session);
    if (counter != null) {
      CounterDefinitionRecordProto definition = session.getSampleTable().getCounterDefinition(counterIndex);
      setText(formatter.format(valueGetter.getValue(definition, counter)));
    } else {
      setText(TimeLabels.formatLong(-1));
    }
  }

  public interface ValueGetter {

    double getValue(@NotNull CounterDefinitionRecordProto definition, @NotNull CounterRecordProto record);
  }
}
