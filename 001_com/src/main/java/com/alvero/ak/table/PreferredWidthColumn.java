/*
 * Cell editor whose preferred width is the preferred width of the editor panel's first child
 * component.
 */
package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;

/**
 * Render column that takes its preferred width from the first (leftmost) component of the renderer.
 */
final class PreferredWidthColumn<T> extends DataViewCellEditor<T> {
    @Override
    protected int getPreferredWidth(EditorPanel editor) {
        return editor.getComponent(0).getPreferredSize().width;
    }

    PreferredWidthColumn(@NotNull DataView<T> table, @NotNull CellComponentFactory<T> factory) {
        // checkArguments runs inside the super call, so a null table or factory is rejected before
        // the superclass constructor receives them.
        super(table, checkArguments(table, factory));
    }

    @NotNull
    private static <T> CellComponentFactory<T> checkArguments(DataView<T> table, CellComponentFactory<T> factory) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return factory;
    }
}
