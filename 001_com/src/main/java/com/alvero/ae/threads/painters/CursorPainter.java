/*
 * Paints the timeline cursor as a vertical line at the presenter's cursor x, spanning the clipped
 * height, in the curve-config palette color and stroke.
 */
package com.alvero.ae.threads.painters;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.grid.ColumnGrid;
import com.alvero.ae.timeline.TimelineModel;
import com.alvero.ae.timeline.TimelinePresenter;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class CursorPainter implements Painter {

    private final @NotNull TimelinePresenter view;

    public void drawCursor(Graphics2D graphics2D, ColumnGrid<TimelineModel> grid, int x, int y) {
        int cursorX = view.getCursorX();
        // A negative cursor x means no cursor is shown, so nothing is drawn.
        if (cursorX < 0)
            return;
        Rectangle clipBounds = graphics2D.getClipBounds();
        try (var wrapped = RestoringGraphics2D.wrap(graphics2D)) {
            wrapped.setColor(ThemeColors.curveConfigPalette.color);
            wrapped.setStroke(ThemeColors.curveConfigPalette.stroke);
            // The minus one keeps the end inside the clip: a clip at y 10 with height 100 gives a
            // line from 10 to 109.
            wrapped.drawLine(cursorX, clipBounds.y, cursorX, clipBounds.y + clipBounds.height - 1);
        }
    }

    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {
        ColumnGrid<TimelineModel> grid = (ColumnGrid<TimelineModel>) object;
        drawCursor(g, grid, width, height);
    }
}
