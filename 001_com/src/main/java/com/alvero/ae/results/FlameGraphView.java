/*
 * Supplies the flame graph page of the CPU results views, always with threads merged, built from a
 * ProfileSource over the snapshot.
 */
package com.alvero.ae.results;

import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileSource;
import com.alvero.ae.flamegraph.FlameGraphPanel;

import javax.swing.JComponent;

public final class FlameGraphView extends ProfilingResultsView {
  public FlameGraphView(@NotNull ServiceComponent session, @NotNull Database snapshot, @NotNull AgentSession status) {
    super(session, snapshot, status, "Flame graph", true);
  }

  @Override
  protected JComponent createComponent(boolean tracing) {
    ProfileSource source = new ProfileSource(snapshot);
    FlameGraphPanel results = new FlameGraphPanel(session, source);
    JComponent component = results.getComponent();
    // The panel subscribes to snapshot changes bound to its own component, so it updates itself
    // between the base class's card switches. The tracing flag is ignored.
    results.subscribe(ObservableUtils.bindSource(snapshot, component));
    return results.getComponent();
  }
}
