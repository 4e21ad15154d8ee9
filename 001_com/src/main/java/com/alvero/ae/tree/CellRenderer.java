/*
 * Turns a cell's ActionContext into a Swing component and supplies defaults for search matching,
 * column properties and cell alignment. Implementers must provide only createComponent; every
 * other method either calls it or returns a fixed value.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.GridCellMapper;

import javax.swing.JComponent;

public interface CellRenderer<T> {
    @NotNull
    JComponent createComponent(@NotNull ActionContext<? extends T> context);

    /**
     * Renders the cell only to test the search pattern: the renderer sets context.focused when
     * its text matches context.matcher.
     */
    default void match(@NotNull ActionContext<? extends T> context) {
        // The default builds and discards the whole component, so it depends on createComponent
        // setting focused.
        createComponent(context);
    }

    @Nullable2
    default GridCellMapper<ActionGroup<?>, T> getColumnProperties() {
        return null;
    }

    @NotNull
    default HorizontalAlignment getHorizontalAlignment() {
        // Right alignment unless overridden; vertically the default is CENTER.
        HorizontalAlignment align = HorizontalAlignment.RIGHT;
        if (align == null) throw new IllegalStateException("Method must not return null");
        return align;
    }

    @NotNull
    default VerticalAlignment getVerticalAlignment() {
        VerticalAlignment align = VerticalAlignment.CENTER;
        if (align == null) throw new IllegalStateException("Method must not return null");
        return align;
    }

    enum HorizontalAlignment {
        LEFT, RIGHT, CENTER, FILL
    }

    enum VerticalAlignment {
        CENTER, FILL
    }
}
