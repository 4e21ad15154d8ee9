/*
 * Draws a rounded outline border around text fields and reserves room for it plus the field's
 * margin. paintBorder strokes the same rectangle twice, first with the current stroke in the UI's
 * normal color, then with a 3-pixel round stroke in its focus color. getBorderInsets adds 2 pixels
 * to each side of the field's margin.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class TrackSliderUI implements Border, UIResource {

    @NotNull
    private static final BasicStroke focusStroke = new BasicStroke(3, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND);
    public static final int cornerArc = 4;

    private static final int BORDER_WIDTH = 1;
    private static final int BORDER_INSET = 1;

    @Override
    public void paintBorder(@NotNull Component c, Graphics graphics, int x, int y, int width, int height) {
        // Components other than text fields get no border painted.
        if (!(c instanceof JTextField))
            return;

        final RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        try {
            g.enableAntialiasing();
            // The field's UI must be a ThemedTextFieldUI, or this cast throws.
            ThemedTextFieldUI ui = (ThemedTextFieldUI)((JTextField)c).getUI();

            g.setColor(ui.getNormalColor());
            // Subtracting the 1-pixel width keeps the right and bottom edges inside the bounds:
            // for a 100 by 24 field the outline spans x+1 to x+98 and y+1 to y+22.
            g.drawRoundRect(x + BORDER_INSET, y + BORDER_INSET,
                            width - 2 * BORDER_INSET - BORDER_WIDTH, height - 2 * BORDER_INSET - BORDER_WIDTH,
                            cornerArc, cornerArc);

            g.setColor(ui.getFocusColor());
            g.setStroke(focusStroke);
            g.drawRoundRect(x + BORDER_INSET, y + BORDER_INSET,
                            width - 2 * BORDER_INSET - BORDER_WIDTH, height - 2 * BORDER_INSET - BORDER_WIDTH,
                            cornerArc, cornerArc);

        } finally {
            g.restoreState();
        }
    }

    @Override
    @NotNull
    public Insets getBorderInsets(@NotNull Component c) {
        if (!(c instanceof JTextField tf))
            return new Insets(0, 0, 0, 0);

        Insets margin = tf.getMargin();
        return new Insets(2 + margin.top, 2 + margin.left, 2 + margin.bottom, 2 + margin.right);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
