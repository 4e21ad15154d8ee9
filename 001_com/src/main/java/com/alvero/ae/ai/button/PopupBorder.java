/*
 * A ColorBorder that is also a UIResource, so a look-and-feel switch can replace it, and both
 * constructors pass their arguments straight to ColorBorder.
 */
package com.alvero.ae.ai.button;

import java.awt.Color;

import javax.swing.plaf.UIResource;

import com.alvero.annotations.NotNull;

public final class PopupBorder extends ColorBorder implements UIResource {
    public PopupBorder(@NotNull Color color) {
        super(color);
    }

    public PopupBorder(@NotNull Color color, int topPad, int leftPad, int bottomPad, int rightPad) {
        super(color, topPad, leftPad, bottomPad, rightPad);
    }
}
