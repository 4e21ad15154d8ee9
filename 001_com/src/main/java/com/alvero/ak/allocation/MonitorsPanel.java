/*
 * Builds the Monitors tab: one MonitorsView fills a GridBagLayout panel and is fed by the
 * observable of profiling contexts. The panel is registered for usage statistics and given action
 * info for the monitor profiling action kind.
 */
package com.alvero.ak.allocation;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.monitors.MonitorsView;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class MonitorsPanel extends JPanel {
  @NotNull
  public static final String TAB_TITLE = "Monitors";
  
  public MonitorsPanel(@NotNull AppComponent2 paramAppComponent2, @NotNull Database paramDatabase, @NotNull Observable<ProfilingContext> paramObservable) {
    if (paramAppComponent2 == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramDatabase == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    if (paramObservable == null)
      throw new IllegalArgumentException("Parameter 3 must not be null"); 
    super(new GridBagLayout());
    UsageStatistics.withClassName(this);
    // Without a controller, the view states that the snapshot holds no monitor data; with one, it
    // says results appear once monitor profiling starts, so the same view serves both cases.
    String str = (paramDatabase.getController() == null) ? "Snapshot does not contain monitor profiling information" : "Results will appear automatically if monitor profiling is started";
    // Unlike the Exceptions tab, this view gets a 5-pixel top inset.
    add(new MonitorsView(paramAppComponent2, paramDatabase, str, paramObservable), new GridConstraints(0, 1, 2, 1, 1.0D, 1.0D, Position.CENTER, Fill.BOTH, new Insets(5, 0, 0, 0)));
    ComponentContextFactory.setActionInfo(this, new ActionInfo(ActionKind.Profiling.MONITORS, "Monitor profiling: analyze synchronization issues"));
  }
}
