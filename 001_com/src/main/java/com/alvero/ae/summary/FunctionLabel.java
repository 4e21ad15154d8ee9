/*
 * Label whose text is whatever producer returns for each ProfilingSession from the observable, set
 * on EventQueueScheduler; until the first session arrives it shows TimeLabels.orNA(null).
 */
package com.alvero.ae.summary;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

import javax.swing.JLabel;

public final class FunctionLabel extends JLabel {

  public FunctionLabel(@NotNull Observable<ProfilingSession> observable,
      @NotNull Function<ProfilingSession, String> producer) {
    super(TimeLabels.orNA(null));
    observable.observeOn(EventQueueScheduler.getInstance()).subscribe(session -> setText(producer.apply(session)));
  }
}
