/*
 * Paints an antialiased rounded outline around a button, in the color its ButtonUi reports for the
 * current state, and takes the border's insets from the button's margin.
 */
package com.alvero.laf.metal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class ButtonBorder
implements Border, UIResource {
    
    @Override
    public void paintBorder(
            @NotNull Component component, @NotNull Graphics graphics, int x, int y, int width, int height) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The component must be an AbstractButton whose UI is a ButtonUi; otherwise these casts
        // throw ClassCastException.
        final AbstractButton button = (AbstractButton)component;
        final GraphicsContext context = new GraphicsContext(graphics);
        try {
            context.enableAntialiasing();
            context.setColor(((ButtonUi)button.getUI()).getBackgroundColor());
            // Width and height are reduced by one because an outline drawn from x over width
            // covers width + 1 pixels.
            context.drawRoundRect(x, y, width - 1, height - 1, Theme.buttonTheme.arc, Theme.buttonTheme.arc);
        }
        finally {
            // Restore sits in finally so it runs even when painting throws.
            context.restore();
        }
    }
    
    @Override
    public Insets getBorderInsets(@NotNull Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A null margin gives zero insets on every side.
        final Insets margin = ((AbstractButton)component).getMargin();
        return new Insets(
                margin != null? margin.top : 0,
                margin != null? margin.left : 0,
                margin != null? margin.bottom : 0,
                margin != null? margin.right : 0
        );
    }
    
    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
