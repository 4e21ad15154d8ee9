/*
 * Shows the newest value of one named counter in a Swing label, and updates it on the UI scheduler
 * each time the snapshot observable emits a ClassSet. refresh asks findCounterRecord for the
 * latest record. It passes that record, with the counter's definition, through the ValueExtractor
 * and renders the resulting double with the ValueFormatter. When no record is found it shows
 * Formats.formatCount(-1L). The counter's index is found by name and cached in counterIndex, which
 * refresh also reads. The subscription made in the constructor is disposed in removeNotify, so a
 * removed label stops updating.
 */
package com.alvero.ae.ap.summary;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.common.Formats;
import com.alvero.ui.text.formatters.ValueFormatter;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.CounterSeries;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.rx.Disposables;
import com.alvero.rx.Schedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JLabel;

public final class CounterLabel extends JLabel {
  @NotNull
  private final String counterName;
  @NotNull
  private final CounterLabel.ValueExtractor valueExtractor;
  @NotNull
  private final ValueFormatter formatter;
  @NotNull
  private final Disposable subscription;
  /**
   * -1 means not yet resolved. If the name is missing from a snapshot, the index stays at -1 and
   * the lookup is tried again on the next emission. Once the index is set, later snapshots must
   * list the counter at that same index.
   */
  private int counterIndex = -1;

  public CounterLabel(
      @NotNull Observable<ClassSet> snapshotObservable,
      @NotNull String counterName,
      @NotNull CounterLabel.ValueExtractor valueExtractor,
      @NotNull ValueFormatter formatter) {
    super(Formats.valueOrNone(null));
    this.counterName = counterName;
    this.valueExtractor = valueExtractor;
    this.formatter = formatter;
    this.subscription = snapshotObservable.observeOn(Schedulers.uiScheduler()).subscribe(this::refresh);
  }

  @Override
  public void removeNotify() {
    Disposables.dispose(this.subscription);
    super.removeNotify();
  }

  @Nullable
  private CounterRecordProto findCounterRecord(@NotNull ClassSet snapshot) {
    // the counter index is resolved once and cached
    if (this.counterIndex < 0) {
      this.counterIndex = snapshot.getCounterDefinitions().indexOf(this.counterName);
      if (this.counterIndex < 0) {
        return null;
      }
    }

    CounterSeries counterSeries = snapshot.getCounterSeries(this.counterIndex);
    int totalRecords = counterSeries.count();
    // The last record of the series is the newest, so a series of 5 records gives get(4). An empty
    // series yields null, and the label shows the placeholder.
    return totalRecords > 0 ? counterSeries.get(totalRecords - 1) : null;
  }

  private void refresh(@NotNull ClassSet snapshot) {
    CounterRecordProto counterRecord = this.findCounterRecord(snapshot);
    if (counterRecord != null) {
      CounterDefinitionRecordProto counterDefinition = snapshot.getCounterDefinitions().getDefinition(this.counterIndex);
      String formattedValue = this.formatter.format(this.valueExtractor.getValue(counterDefinition, counterRecord));
      this.setText(formattedValue);
    } else {
      this.setText(Formats.formatCount(-1L));
    }

  }

  public interface ValueExtractor {
    /**
     * The definition carries fixed per-counter data and the record carries the sampled values. The
     * returned double is what the label's formatter renders.
     */
    double getValue(@NotNull CounterDefinitionRecordProto definition, @NotNull CounterRecordProto record);
  }
}
