/*
 * Listens for selection changes and repaints only the strip of the component that covers the old
 * and new selections, and does nothing while the component isn't showing. rangeBounds returns an x
 * in ruler coordinates, and repaintRect moves it into the component's coordinates before asking
 * for the repaint.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class SelectionRepainter implements SelectionModel.SelectionListener {

    @NotNull private final TimelineRuler timeline;
    @NotNull private final JComponent component;

    public SelectionRepainter(@NotNull TimelineRuler timeline, @NotNull JComponent component) {
        this.timeline = timeline;
        this.component = component;
    }

    private void repaintRect(@Nullable2 Rectangle r) {
        if (r != null) {
            // Only x needs converting, because rangeBounds already sets y to 0 and the height to
            // the component's full height; the width stays the same because the conversion is only
            // a shift.
            r.x = SwingUtilities.convertPoint(timeline, r.x, 0, component).x;
            component.repaint(r);
        }
    }

    @Override
    public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent e) {
        if (component.isShowing()) {
            final Rectangle r =
                SelectionPainter.rangeBounds(component, timeline.getModel(), e.getOldSelection(), e.getNewSelection());
            repaintRect(r);
        }
    }
}
