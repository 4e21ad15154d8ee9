/*
 * Repaints only the part of a component touched by a range selection change, using the TimeRuler's
 * model to find bounds that cover both the old and new selections.
 */
package com.alvero.ak.allocation;

import com.alvero.ak.al.timeline.RangeSelection;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegionRepainter implements RangeSelection.SelectionListener {
  @NotNull
  private final TimeRuler view;
  
  @NotNull
  private final JComponent component;
  
  public RegionRepainter(@NotNull TimeRuler paramTimeRuler, @NotNull JComponent paramJComponent) {
    if (paramTimeRuler == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramJComponent == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    this.view = paramTimeRuler;
    this.component = paramJComponent;
  }
  
  private void repaintRegion(@Nullable Rectangle paramRectangle) {
    if (paramRectangle != null) {
      // Only x is converted from the ruler's coordinates to the component's, and the rectangle is
      // changed in place. E.g. with the ruler's origin at x 40 in the component, x 10 becomes 50,
      // while y and the size stay as given.
      paramRectangle.x = SwingUtilities.convertPoint(this.view, paramRectangle.x, 0, this.component).x;
      this.component.repaint(paramRectangle);
    } 
  }
  
  @Override
  public void onSelectionChanged(@NotNull RangeSelection.SelectionEvent paramChange) {
    if (paramChange == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    // Hidden components are skipped, and a null bounds result repaints nothing.
    if (this.component.isShowing())
      repaintRegion(TimelineDrawing.selectionBounds(this.component, this.view.getModel(), paramChange.getOldSelection(), paramChange.getNewSelection())); 
  }
}
