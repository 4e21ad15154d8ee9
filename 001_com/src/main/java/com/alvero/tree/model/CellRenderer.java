package com.alvero.tree.model;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Only render is abstract, so a lambda can serve as a renderer. The callbacks default to doing
 * nothing.
 */
@FunctionalInterface
public interface CellRenderer<ElementType> {

    /** Called when the cell is activated. */
    default void onActivate() {}

    /** Called when the cell is reset. */
    default void onReset() {}

    @NotNull
    JComponent render(@NotNull CellValue<ElementType> info);
}
