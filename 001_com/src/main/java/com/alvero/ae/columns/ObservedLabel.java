/*
 * Shows text that follows a stream of profiling sessions. Each session is received on the event
 * queue scheduler and passed, together with the fixed sample source, to the label provider, and
 * the string it returns becomes the label text. The subscription is opened once in the constructor
 * and disposed in removeNotify, so updates stop when the label leaves its hierarchy and don't
 * resume if it is added again.
 */
package com.alvero.ae.columns;

import com.alvero.ae.chart.SampleSource;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.BiFunction;

import javax.swing.JLabel;

public final class ObservedLabel extends JLabel
{
    public static @NotNull ObservedLabel create(
        @NotNull Observable<ProfilingSession> snapshot,
        @NotNull SampleSource<ProfilingSession, CounterRecordProto> set,
        @NotNull BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> labelProvider
    )
    {
        return new ObservedLabel(snapshot, set, labelProvider);
    }

    private ObservedLabel(
        @NotNull Observable<ProfilingSession> snapshot,
        @NotNull SampleSource<ProfilingSession, CounterRecordProto> set,
        @NotNull BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> labelProvider
    )
    {
        // Until the first session arrives, the text is whatever TimeLabels.naIfNull returns for
        // null.
        super(TimeLabels.naIfNull(null));

        this.set = set;
        this.labelProvider = labelProvider;

        subscription = snapshot
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(this::updateText);
    }

    @Override
    public void removeNotify()
    {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void updateText(@NotNull ProfilingSession profilingSession)
    {
        // Because of observeOn, this runs on the event queue scheduler, so the text change happens
        // on that thread.
        setText(labelProvider.apply(profilingSession, set));
    }

    @NotNull private final SampleSource<ProfilingSession, CounterRecordProto> set;
    @NotNull private final BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> labelProvider;
    @Nullable private final Disposable subscription;
}
