/*
 * Defines one table column. An implementation must build the component shown for a cell from that
 * cell's CellState, and may override the defaults: right-aligned, vertically centered, and no cell
 * renderer, since getCellMap returns null.
 */
package com.alvero.ak.table;

import com.alvero.ui.ElementRenderer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ColumnDefinition<T> {
    default @NotNull HorizontalAlignment getHorizontalAlignment() {
        return HorizontalAlignment.RIGHT;
    }

    default @NotNull VerticalAlignment getVerticalAlignment() {
        return VerticalAlignment.CENTER;
    }

    @NotNull JComponent createComponent(@NotNull CellState<? extends T> cellState);

    @Nullable default ElementRenderer<DataView<?>, T> getCellMap() {
        return null;
    }

    enum HorizontalAlignment {
        LEFT, RIGHT, CENTER, FILL
    }

    enum VerticalAlignment {
        CENTER, FILL
    }
}
