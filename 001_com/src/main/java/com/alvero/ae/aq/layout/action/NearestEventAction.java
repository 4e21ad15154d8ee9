/*
 * Opens the event closest in time to where the context menu was invoked on a timeline panel. The
 * click's x is turned into milliseconds by the panel's scale, then into nanoseconds, and passed
 * with the view state's type id to showEventAt.
 */
package com.alvero.ae.aq.layout.action;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.aq.chart.TimelinePanel;

import static com.alvero.InstantUtils.millisToNanos;
import static com.alvero.actions.EventsAction.isEventsAvailable;
import static com.alvero.ae.calltree.EventViews.showEventAt;

public final class NearestEventAction extends AppAction {
  @NotNull private final ServiceComponent timeline;
  @NotNull private final Database view;
  @NotNull private final TimelinePanel<?> source;

  public NearestEventAction(@NotNull ServiceComponent timeline, @NotNull Database view,
                            @NotNull TimelinePanel<?> source) {
    this.timeline = timeline;
    this.view = view;
    this.source = source;
    setName("Nearest Event in Timeline");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    int x = context.require(MenuKeys.location).x;
    long millis = source.getScale().xToMillis(x);
    long ns = millisToNanos(millis);
    showEventAt(timeline, context, view.getState().getType().getId(), ns);
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    // Enabled only when the view has a file, the context reports events as available, and the
    // view's format is not native.
    setEnabled(view.getFile() != null && isEventsAvailable(context) &&
      !view.getState().getFormat().isNative());
  }
}
