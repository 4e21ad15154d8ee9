/*
 * Paints a 15-pixel square check-box glyph: a filled rounded square, a rounded outline and, for
 * checked instances, a three-point check mark centred in the square. Colors come from the button's
 * RadioButtonUI when it has one and otherwise from the check-box palette. Disabled components
 * switch the outline and the mark to disabled colors. The size of the check mark is computed once
 * from the point arrays and cached in static fields that all instances share.
 */
package com.alvero.ae.ai.button;

import com.alvero.support.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import com.alvero.annotations.NotNull;

public class CheckIcon implements Icon, UIResource {
    @NotNull private static final int[] xPoints = new int[]{0, 3, 7};
    @NotNull private static final int[] yPoints = new int[]{2, 5, 0};
    /**
     * The value -1 marks the cache as not yet computed, and the getter fills it on first use.
     */
    private static int pathWidth = -1;
    private static int pathHeight = -1;

    /**
     * This is fixed at construction, so checked and unchecked states need separate icon instances.
     */
    private final boolean checked;

    public CheckIcon(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y) {
        RestoringGraphics2D g2d = new RestoringGraphics2D(g);

        ThemeColors.CheckBoxPalette p = ThemeColors.checkBoxPalette;
        int iw = getIconWidth();
        g2d.translate(x, y);
        try {
            g2d.enableAntialiasing();

            Color hoverColor, borderColor, checkColor;
            // The component is cast to AbstractButton without a check, so painting on any other
            // component throws ClassCastException.
            if (((AbstractButton) c).getUI() instanceof RadioButtonUI) {
                RadioButtonUI ui = (RadioButtonUI) ((AbstractButton) c).getUI();
                hoverColor = ui.getHoverColor();
                borderColor = ui.getNormalColor();
                checkColor = ui.getPressedColor();
            } else {
                hoverColor = p.checkBoxFillColor;
                borderColor = p.checkBoxBorderColor;
                checkColor = p.checkBoxCheckColor;
            }

            // The disabled state overrides only the outline and mark colors, and the fill keeps
            // its color.
            if (!c.isEnabled()) {
                borderColor = p.checkBoxDisabledColor;
                checkColor = p.checkBoxDisabledCheckColor;
            }

            g2d.setColor(hoverColor);
            g2d.fillRoundRect(0, 0, iw, iw, 4, 4);
            g2d.setColor(borderColor);
            // The outline uses iw - 1 because drawRoundRect covers width + 1 pixels, and this
            // keeps it inside the 15-pixel box.
            g2d.drawRoundRect(0, 0, iw - 1, iw - 1, 4, 4);

            if (checked) {
                g2d.setColor(checkColor);
                g2d.setStroke(p.checkBoxStroke);
                // need to offset the control from the center
                int offsetX = Utils.roundToInt((getIconWidth() - getPathWidth()) / (double) 2);
                int offsetY = Utils.roundToInt((getIconHeight() - getPathHeight()) / (double) 2);
                g2d.translate(offsetX, offsetY);
                try {
                    g2d.drawPolyline(xPoints, yPoints, xPoints.length);
                } finally {
                    g2d.translate(-offsetX, -offsetY);
                }
            }
        } finally {
            g2d.translate(-x, -y);
            g2d.restoreState();
        }
    }

    /**
     * The search starts from 0, so an empty array or all-negative values yield 0.
     */
    private int maxOf(@NotNull int[] ai) {
        int i = 0;
        for (int anAi1 : ai) {
            i = Math.max(anAi1, i);
        }
        return i;
    }

    private int getPathWidth() {
        if (pathWidth < 0) {
            pathWidth = maxOf(xPoints) + 1;
        }
        return pathWidth;
    }

    private int getPathHeight() {
        if (pathHeight < 0) {
            pathHeight = maxOf(yPoints) + 1;
        }
        return pathHeight;
    }

    @Override
    public int getIconWidth() {
        return 15;
    }

    @Override
    public int getIconHeight() {
        return 15;
    }
}
