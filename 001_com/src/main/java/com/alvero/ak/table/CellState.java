/*
 * Holds the mutable state for one table cell, which callers fill in and reuse. A new instance
 * starts in the same state reset() produces, set(...) overwrites the value, selection, row and
 * matcher together, and reset() puts most fields back to their empty defaults.
 */
package com.alvero.ak.table;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CellState<ElementType> {
    public ElementType value;
    public boolean selected;
    public int rowIndex;
    public @Nullable Matcher matcher;
    public boolean editing;
    public @Nullable Object editorValue;
    public boolean dirty;
    public @Nullable CellFormat format;
    public boolean hovered;
    public int maxWidth;
    public int minWidth;
    public int columnIndex;
    public boolean focused;

    public CellState() {
        reset();
    }

    /**
     * Writes only these four fields; editing, dirty, format, hover and column data keep whatever
     * earlier writes left in them.
     */
    public void set(final @NotNull ElementType value, final boolean selected, final int rowIndex, final @Nullable Matcher matcher) {
        this.value = value;
        this.selected = selected;
        this.rowIndex = rowIndex;
        this.matcher = matcher;
    }

    public final void reset() {
        value = null;
        selected = false;
        // -1 stands for "no row"; columnIndex below uses the same convention for "no column".
        rowIndex = -1;
        matcher = null;
        editing = false;
        editorValue = null;
        dirty = false;
        format = null;
        hovered = false;
        columnIndex = -1;
    }
}
