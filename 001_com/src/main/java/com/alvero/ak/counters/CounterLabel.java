/*
 * A Swing label whose text is recomputed from a stream of profiling contexts, built only through
 * the static factory. The constructor subscribes to the stream on the EdtScheduler. Each emitted
 * context, together with the fixed record source, goes to the formatter, and the returned string
 * becomes the label text. removeNotify ends the subscription.
 */
package com.alvero.ak.counters;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.chart.SampleSource;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.BiFunction;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CounterLabel extends JLabel {
  /**
   * Passed unchanged to the formatter on every update, so the formatter can read counter records
   * for the emitted context.
   */
  @NotNull
  private final SampleSource<ProfilingContext, CounterRecordProto> recordSource;
  /**
   * Turns a context and the record source into the label text. Its result goes straight to
   * setText.
   */
  @NotNull
  private final BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> textFormatter;
  @Nullable
  private final Disposable subscription;

  private CounterLabel(@NotNull final Observable<ProfilingContext> stateObservable, @NotNull final SampleSource<ProfilingContext, CounterRecordProto> recordSource, @NotNull final BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> textFormatter) {
    // The super call must come first, so the null checks run after it. Until the stream first
    // emits, the label shows whatever stringOrNa returns for null.
    super(ValueFormatter2.stringOrNa(null));
    if (stateObservable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (recordSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (textFormatter == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.recordSource = recordSource;
    this.textFormatter = textFormatter;
    // The subscription starts in the constructor, not in addNotify. Once removeNotify disposes it,
    // the label never updates again, even if it is re-added. Updates arrive on the EdtScheduler
    // scheduler, which TelemetryPanel.onSnapshot asserts is the EDT.
    this.subscription = stateObservable
      .observeOn(EdtScheduler.getInstance())
      .subscribe(this::updateText);
  }

  @Override
  public void removeNotify() {
    Disposables.disposeQuietly(this.subscription);
    super.removeNotify();
  }

  /**
   * Repeats the constructor's checks, so a null argument fails with its position named before any
   * subscription is made.
   */
  @NotNull
  public static CounterLabel create(@NotNull final Observable<ProfilingContext> updateObservable, @NotNull final SampleSource<ProfilingContext, CounterRecordProto> recordSource, @NotNull final BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> textFormatter) {
    if (updateObservable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (recordSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (textFormatter == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    return new CounterLabel(updateObservable, recordSource, textFormatter);
  }

  /**
   * Runs on the EdtScheduler thread for each emission, so setText is called from there.
   */
  private void updateText(@NotNull final ProfilingContext state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setText(this.textFormatter.apply(state, this.recordSource));
  }
}
