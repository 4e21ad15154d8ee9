package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Maps table grid cells to elements.
 */
public interface GridCellMapper<UiComponentType, ElementType> {

    /**
     * Assigns the element with the given index to the component.
     */
    void assign(@NotNull UiComponentType component, @NotNull ElementType element, int index);

    /**
     * Returns the index of the element at the given cell.
     */
    int getElementIndexAt(int rowIndex, int gridColumn);

    /**
     * Returns an element value or null, if no element is assigned.
     */
    @Nullable2
    Object getElementAt(int rowIndex, int gridColumn);
}
