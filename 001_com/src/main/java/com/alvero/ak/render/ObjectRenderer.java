/*
 * Renders any object as its toString text, a space and its hash code in hex, and only trace-logs
 * hyperlink clicks.
 */
package com.alvero.ak.render;

import com.alvero.ui.Style;
import com.alvero.util2.Log;

import org.jetbrains.annotations.NotNull;

public final class ObjectRenderer extends BaseRenderer<Object> {

    @Override
    protected void renderContent(@NotNull NodeState<?> state) {
        Object element = state.element;

        // Expects a non-null element; a hashCode of 255 shows as accent-styled "ff".
        appendPlain(element.toString())
                .appendPlain(" ")
                .append(Integer.toHexString(element.hashCode()), Style.ACCENT_TEXT);
    }

    @Override
    protected void onHyperlink(@NotNull Slot<?> fromSlot, @NotNull Object element, int hyperlinkIndex) {
        Log.DEFAULT.trace("element=" + element + "; hyperlinkIndex=" + hyperlinkIndex);
    }
}
