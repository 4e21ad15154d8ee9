/*
 * Draws a pill-shaped badge. A child label holds the text and doLayout places it by hand, while
 * paintComponent fills a rounded shape behind it in the fill color. The padding comes from the
 * label font's line height and is recomputed when the font or the look and feel changes.
 */
package com.alvero.ae.badge;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ui.SwingUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BadgeComponent extends JComponent
{
    public BadgeComponent()
    {
        add(label);
        updateUI();
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        updateInsets();
    }

    private void updateInsets()
    {
        // A fifth of the line height pads the top and bottom, and the negative horizontal values
        // pull the label inward. For example, a 15-pixel line gives ip 3 and insets (3, -3, 3,
        // -3).
        int ip = label.getFontMetrics(label.getFont()).getHeight() / 5;
        insets = new Insets(ip, -ip, ip, -ip);
    }

    public void setFillColor(@Nullable Color color)
    {
        this.fillColor = color;
    }

    public void setTextColor(@Nullable Color color) { label.setForeground(color); }

    @Override
    public void setFont(@Nullable Font font)
    {
        label.setFont(font);
        updateInsets();
    }

    public void setText(@Nullable String text)
    {
        label.setText(text);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = label.getPreferredSize();
        size.height += insets.top + insets.bottom;
        // Adding about one height leaves room for the two rounded ends. For example, a 40x15 label
        // with ip 3 gives a height of 21, and 21 / 2 * 2 is 20, so the width is 40 + 20 - 6 = 54.
        size.width += size.height / 2 * 2 + insets.left + insets.right;

        return size;
    }

    @Override
    public void doLayout()
    {
        int height = getHeight();
        Dimension size = label.getPreferredSize();

        // The label starts half a height in, past the left rounded end, and the y offset of -1
        // lifts it one pixel above the top inset.
        label.setBounds(
            height / 2 + insets.left,
            insets.top - 1,
            size.width,
            size.height
        );
    }

    @Override
    protected void paintComponent(Graphics pdg)
    {
        Color color = fillColor;
        // With no fill color, no background is drawn, but the label child is still painted.
        if(color == null)
        {
            return;
        }

        try (RestoringGraphics2D g2d = RestoringGraphics2D.wrap(pdg)
            .setRestoreOnClose(true)
            .setAntialiasing(true))
        {
            g2d.setColor(color);
            // Using the component height as both arc sizes turns each end into a semicircle.
            g2d.fillRoundRect(0, 0, getWidth(), getHeight(), getHeight(), getHeight());
        }
    }

    @NotNull private Insets insets = new Insets(0, 0, 0, 0);
    @Nullable private Color fillColor;
    @NotNull private final JLabel label = SwingUtils.createLabel("");
}
