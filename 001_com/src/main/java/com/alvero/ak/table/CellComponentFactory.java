package com.alvero.ak.table;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Creates cell components for advanced table cell renderers used in trees and tables.
 */
public interface CellComponentFactory<T> {
    @NotNull
    public Object getKey();

    /**
     * Returns a component for a non-null value. The result must not be null.
     */
    @NotNull
    public JComponent createComponent(@NotNull T value);
}
