/*
 * Maps each alignment to the matching icon of an IconSet: CENTER to center, LEFT to
 * alignedHalfLeft, RIGHT to alignedHalfRight.
 */
package com.alvero.ak.render;

import com.alvero.ui.IconSet;
import com.alvero.util2.UnsupportedOsException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public enum IconAlignment {

    CENTER,
    LEFT,
    RIGHT;

    @NotNull
    public Icon iconFor(@NotNull IconSet iconSet) {
        switch (this) {

            case CENTER:
                return iconSet.center;


            case LEFT:
                return iconSet.alignedHalfLeft;

            case RIGHT:
                return iconSet.alignedHalfRight;

            // Reached only if a constant is added without a case here.
            default:
                throw new UnsupportedOsException(this);
        }
    }
}
