/*
 * Supplies a panel that lists a timeline panel's plots, one row per plot, each with a colour dot
 * and a checkbox bound to the plot's enabled flag. createComponent builds the panel anew on each
 * call from the current curves. prepare enables the action only when there are curves, and perform
 * is not supported and throws.
 */
package com.alvero.ae.aq.layout.action;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DotIcon;
import com.alvero.ui.GridConstraints;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ComponentSource;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.TimelinePanel;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import static com.alvero.ui.Anchor.CENTER;
import static com.alvero.ui.Anchor.WEST;
import static com.alvero.ui.DpiScale.scaleToCellWidth;
import static com.alvero.ui.Fill.HORIZONTAL;
import static com.alvero.ui.Fill.NONE;
import static com.alvero.ui.SwingUtils.createCheckBox;
import static com.alvero.ui.SwingUtils.createLabel;

public final class ConfigureAction extends AppAction implements ComponentSource {
  @NotNull private final TimelinePanel<?> source;

  public ConfigureAction(@NotNull TimelinePanel<?> source) {
    this.source = source;
  }

  @Override
  public @NotNull JComponent createComponent() {
    return buildPanel(source);
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setEnabled(source.getCurves().size() > 0);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    throw new UnsupportedOperationException();
  }

  public static @NotNull JComponent buildPanel(@NotNull TimelinePanel<?> source) {
    List<? extends Plot> curves = source.getCurves();
    int curveCount = curves.size();
    if (curveCount == 0) return new JLabel("Nothing to Configure");
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(UIManager.getColor("MenuItem.background"));
    // Walks the curves backwards so the last curve lands in the top row: with 3 curves, index 2
    // goes to row 0 and index 0 goes to row 2.
    for (int i = curveCount - 1; i >= 0; i--) {
      int rowIndex = curveCount - i - 1;
      int vInset = scaleToCellWidth(0.5);
      // Only the bottom row, which holds curve 0, gets bottom padding.
      int bottomInset = i == 0 ? scaleToCellWidth(0.5) : 0;

      Plot curve = curves.get(i);
      DotIcon icon = new DotIcon(curve.color);
      JLabel colorLabel = createLabel("");
      colorLabel.setIcon(icon);
      panel.add(
        colorLabel,
        new GridConstraints(0, rowIndex, 1, 1, 0.0, 0.0, WEST, NONE,
          new Insets(vInset, scaleToCellWidth(1.0), bottomInset, scaleToCellWidth(0.5))
          ));
      JCheckBox checkBox = createCheckBox(curve.label);
      checkBox.setSelected(curve.isEnabled());
      // Toggling the box writes the new state straight to the plot.
      checkBox.addActionListener(event -> curve.setEnabled(checkBox.isSelected()));
      panel.add(checkBox, new GridConstraints(1, rowIndex, 1, 1, 0.0, 0.0, WEST, NONE, new Insets(vInset, 0, bottomInset, 10)));
    }
    // An empty filler in column 2 takes all extra width through weightx 1.0, which keeps the dot
    // and checkbox columns packed on the left.
    panel.add(new JLabel(), new GridConstraints(2, 0, 1, 1, 1.0, 0.0, CENTER, HORIZONTAL));
    return panel;
  }
}
