package com.alvero.ak.table;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered list of a tree table's columns with no duplicates and one column marked primary. Each
 * added column gets its list position as its index, and the first column added becomes primary
 * unless another is chosen.
 */
public class TreeTableColumns<ElementType> implements Iterable<Column<ElementType>> {
    @Nullable
    private Column<ElementType> primaryColumn;

    @NotNull
    private final ArrayList<Column<ElementType>> columns = new ArrayList<Column<ElementType>>();

    public final Column<ElementType> addColumn(@NotNull Column<ElementType> column) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Duplicates are found with contains, which for Column compares identity since it does not
        // override equals.
        if (columns.contains(column)) {
            throw new IllegalArgumentException("Cannot add column twice; " + column);
        }
        // The index is set before adding, so it equals the position: the third column added gets
        // 2.
        column.setIndex(columns.size());
        columns.add(column);
        if (primaryColumn == null) {
            setPrimaryColumn(column);
        }
        return column;
    }

    public final void addPrimaryColumn(@NotNull Column<ElementType> column) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        addColumn(column);
        setPrimaryColumn(column);
    }

    @NotNull
    public final ArrayList<? extends Column<ElementType>> getColumns() {
        // Returns the live list, so columns added through it get no index and no duplicate check.
        return this.columns;
    }

    @NotNull
    @Override
    public final Iterator<Column<ElementType>> iterator() {
        return columns.iterator();
    }

    public final int getColumnCount() {
        return columns.size();
    }

    @NotNull
    public final Column<ElementType> getColumn(int selectedColumn) {
        return this.columns.get(selectedColumn);
    }

    @Nullable
    public final Column<ElementType> getPrimaryColumn() {
        return primaryColumn;
    }

    public final void setPrimaryColumn(@Nullable Column<ElementType> primary) {
        // A primary column must already be in the list; null clears the choice.
        if (primary != null && !columns.contains(primary)) {
            Checks.assertionFailed();
        }
        this.primaryColumn = primary;
    }
}
