/*
 * Builds the Exceptions tab: one ExceptionsView fills a GridBagLayout panel and is fed by the
 * given observable of profiling contexts. The panel is registered for usage statistics, tagged
 * with MeasureKind.OTHER, and given action info for the exceptions action kind.
 */
package com.alvero.ak.allocation;

import com.alvero.agent.session.ProfilerController;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.exceptions.ExceptionsView;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class ExceptionsPanel extends JPanel {
  @NotNull
  public static final String TAB_TITLE = "Exceptions";
  
  public ExceptionsPanel(@NotNull AppComponent2 paramAppComponent2, @NotNull Database paramDatabase, @NotNull Observable<ProfilingContext> paramObservable) {
    if (paramAppComponent2 == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramDatabase == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    if (paramObservable == null)
      throw new IllegalArgumentException("Parameter 3 must not be null"); 
    super(new GridBagLayout());
    UsageStatistics.withClassName(this);
    ProfilerController profilerController = paramDatabase.getController();
    // The property is supplied as a lambda that returns the constant, so every lookup yields
    // MeasureKind.OTHER.
    ComponentContextFactory.putProperty(this, PropertyKeys.MEASURE_KIND, () -> MeasureKind.OTHER);
    // The empty-state text depends on whether the database has a controller. Without one, the view
    // says the snapshot has no exception information; with one, it says recorded exceptions will
    // appear automatically.
    String str = (profilerController == null) ? "Snapshot does not contain information on exceptions" : "Recorded exceptions will appear automatically";
    add(new ExceptionsView(paramAppComponent2, paramDatabase, str, paramObservable), new GridConstraints(0, 1, 2, 1, 1.0D, 1.0D, Position.CENTER, Fill.BOTH));
    ComponentContextFactory.setActionInfo(this, new ActionInfo(ActionKind.EXCEPTIONS, "Exceptions thrown in the profiled application"));
  }
}
