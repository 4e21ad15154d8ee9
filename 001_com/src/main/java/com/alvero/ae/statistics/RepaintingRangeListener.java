package com.alvero.ae.statistics;

import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.annotations.NotNull;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Repaints the part of a component that a selection change touches: the old and the new range
 * together, widened by the end markers (SelectionPainter.rangeBounds).
 */
final class RepaintingRangeListener implements SelectionModel.SelectionListener {
  @NotNull private final JComponent component;
  @NotNull private final TimelineRuler ruler;

  RepaintingRangeListener(@NotNull JComponent component, @NotNull TimelineRuler ruler) {
    this.component = component;
    this.ruler = ruler;
  }

  @Override
  public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent event) {
    Rectangle bounds = SelectionPainter.rangeBounds(component, ruler.getModel(), event.getOldSelection(), event.getNewSelection());
    if (bounds == null) {
      return;
    }
    // rangeBounds gives x in the ruler's tick coordinates.
    component.repaint(SwingUtilities.convertRectangle(ruler, bounds, component));
  }
}
