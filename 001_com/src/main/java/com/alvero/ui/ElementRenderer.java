/*
 * Renders one element into a UI component per column, and reads cell values by row and column.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementRenderer<UiComponentType, ElementType> {

    void render(@NotNull UiComponentType renderer, @NotNull ElementType element, int col);

    @Nullable Object getValueAt(int row, int col);

    int getIntValueAt(int row, int col);
}
