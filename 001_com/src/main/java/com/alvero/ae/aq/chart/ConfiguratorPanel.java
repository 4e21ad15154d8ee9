/*
 * Wraps one curve-configuration action in a horizontal tool strip that fills the component. Before
 * display the action is enabled only while the chart has curves. Performing it asks the action's
 * button peer to open a popup, and the popup content is the configurator panel built for the same
 * chart.
 */
package com.alvero.ae.aq.chart;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.PopupAnchored;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class ConfiguratorPanel extends JComponent {

  @NotNull private final TimelinePanel<?> plot;

  public ConfiguratorPanel(@NotNull TimelinePanel<?> chartPanel) {
    if (chartPanel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    plot = chartPanel;
    setLayout(new BorderLayout());
    // The action is an inner class, so it reads the chart through this panel's plot field each
    // time it prepares or builds its popup.
    var group = new ActionGroup(new ConfigureAction());
    var strip = new ToolStrip(group, SwingConstants.HORIZONTAL);
    add(strip, BorderLayout.CENTER);
  }

  private final class ConfigureAction extends AppAction implements PopupAnchored<JComponent> {

    private ConfigureAction() {
      setSmallIcon(UIManager.getIcon("CurveConfigurator.icon"));
      putValue("ykDoNotCancelPopupOnClick", true);

      putValue("toolbarButton.hoverCursor", Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public @NotNull Alignment getAlignment() {
      Alignment result = Alignment.CENTER;
      if (result == null) throw new IllegalStateException("Method must not return null");
      return result;
    }

    @Override
    public @NotNull JComponent getPopupComponent() {
      // Nothing is cached here. Every request builds the curve configurator panel for this chart.
      var result = com.alvero.ae.aq.layout.action.ConfigureAction.buildPanel(plot);
      if (result == null) throw new IllegalStateException("Method must not return null");
      return result;
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // Re-evaluated on each prepare, so the button turns on at the next prepare after the chart
      // gains its first curve and off once it has none.
      setEnabled(!plot.getCurves().isEmpty());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // The peer is the button created for this action in the strip; the cast and the null check
      // make perform fail at once if the action runs without one.
      var button = Preconditions2.requireNonNull((ToolButton) getPeer());
      button.showPopup();
    }
  }
}
