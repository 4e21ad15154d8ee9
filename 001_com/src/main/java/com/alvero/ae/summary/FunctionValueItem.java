package com.alvero.ae.summary;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ui.ExpandableTextPanel;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

/**
 * Summary value recomputed from each emitted session on the event queue, starting from the
 * not-available text.
 */
public class FunctionValueItem extends ExpandableTextPanel {

  public FunctionValueItem(@NotNull String name, @NotNull Observable<ProfilingSession> observable,
                           @NotNull Function<ProfilingSession, String> producer) {
    super(name);
    setText(TimeLabels.orNA(null));
    // The subscription is not kept, so updates continue for as long as the stream emits.
    observable.observeOn(EventQueueScheduler.getInstance()).subscribe(session -> {
      setText(producer.apply(session));
    });
  }

  /**
   * Whether the value shows inline beside its "view entire text" button; false leaves only the
   * button, for long values whose entries each keep their own line.
   */
  protected boolean canWrap() {
    return true;
  }

  @Override
  protected final boolean isLayoutEnabled() {
    return canWrap();
  }
}
