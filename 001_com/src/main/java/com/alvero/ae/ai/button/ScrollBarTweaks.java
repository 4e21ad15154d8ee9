/*
 * Uses reflection to clear the private useCachedValue flag of a scroll bar's BasicScrollBarUI, so
 * that its getValue stops using a cached value.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.Nullable2;
import com.alvero.support.FieldSetter;

import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

public final class ScrollBarTweaks {
    // turns off the value caching of BasicScrollBarUI
    public static void disableCachedValue(@Nullable2 JScrollBar scrollbar) {
        // see BasicScrollBarUI.getValue()

        if (scrollbar == null)
            return;

        // A null scroll bar or a UI that is not a BasicScrollBarUI is left untouched; reflection
        // failures are rethrown unchecked.
        if (!(scrollbar.getUI() instanceof BasicScrollBarUI ui))
            return;

        try {
            var setter = new FieldSetter<>(BasicScrollBarUI.class, "useCachedValue");
            setter.set(ui, false);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
