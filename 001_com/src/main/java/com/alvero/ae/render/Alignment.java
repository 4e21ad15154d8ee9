/*
 * Names three text alignments and gives each the matching icon from an IconSet.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.IconSet;

import javax.swing.Icon;

public enum Alignment {
    CENTER, LEFT, RIGHT;

    @NotNull
    public Icon getIcon(@NotNull IconSet icons) {
        // Returns the IconSet field that matches this constant; if that field is null, the break
        // leads to the IllegalStateException, so callers never get null.
        switch (this) {
            case LEFT:
                if (icons.left != null) {
                    return icons.left;
                }
                break;
            case CENTER:
                if (icons.center != null) {
                    return icons.center;
                }
                break;
            case RIGHT:
                if (icons.right != null) {
                    return icons.right;
                }
                break;
            // Reached only if a constant has no case above.
            default:
                throw new UnexpectedValueException(this);
        }
        throw new IllegalStateException();
    }
}
