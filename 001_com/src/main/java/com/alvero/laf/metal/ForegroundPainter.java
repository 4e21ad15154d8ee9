/*
 * Binds a theme-aware color to a component as its foreground. refresh applies it and needs a
 * component to be bound first; otherwise Checks.fail runs.
 */
package com.alvero.laf.metal;

import com.alvero.ui.ThemeAwareColor;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class ForegroundPainter extends ComponentBinding<ThemeAwareColor> {
    
    public ForegroundPainter(@NotNull ThemeAwareColor value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(value);
    }
    
    //noinspection ConstantConditions
    @Override
    public void refresh() {
        if (component == null)
            Checks.fail();
        component.setForeground(value);
    }
}
