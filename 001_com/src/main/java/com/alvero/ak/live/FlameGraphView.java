/*
 * Supplies a flame graph as live CPU content, always over all threads, and feeds it the model's
 * state stream wrapped by Disposables.untilRemoved with the graph's own component.
 */
package com.alvero.ak.live;

import com.alvero.rx.Disposables;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ak.flamegraph.FlameGraphPanel;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotContext;
import com.alvero.laf.metal.ColoredLineBorder;
import com.alvero.laf.metal.Theme;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class FlameGraphView extends LiveView {

  public FlameGraphView(
      @NotNull AppComponent2 session,
      @NotNull Database model,
      @NotNull AgentClient profilerData,
      @NotNull ViewSettings viewSettings) {
    super(session, model, profilerData, "Flame graph", viewSettings, true);
  }

  @Override
  protected JComponent createContent(boolean tracing) {
    final FlameGraphPanel flameGraph = new FlameGraphPanel(session, new SnapshotContext(model));
    final JComponent component = flameGraph.getComponent();
    // The stream is bound to the component just created, so each graph LiveView builds gets its
    // own subscription.
    flameGraph.subscribeTo(Disposables.untilRemoved(model.getStates(), component));
    getInfoBanner().setBorder(new ColoredLineBorder(Theme.SEPARATOR_COLOR, 0, 0, 1, 0));
    return flameGraph.getComponent();
  }
}
