/*
 * Holds an ordered list of tree columns and tracks which one is active and which index is
 * selected. add stamps each column with its position as its sort position before appending it.
 * getActive falls back to the first column when none is flagged, and setActiveColumn clears every
 * flag before setting one. byColumn, elementAt, withColumn and asList simply delegate to get and
 * getColumns.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;

public class ColumnSet<ElementType> {
  @NotNull
  private final ArrayList<TreeColumn<ElementType>> columns;
  /**
   * Null until setSelectedIndex is called; until then getSelectedIndex derives a value from the
   * size instead.
   */
  @Nullable
  private Integer selectedIndex;

  public ColumnSet() {
    this.columns = new ArrayList();
  }

  public int getSelectedIndex() {
    // With no explicit selection, an empty set gives -1 and a set of three columns gives 0.
    return this.selectedIndex != null ? this.selectedIndex : (this.size() > 0 ? 0 : -1);
  }

  public void setSelectedIndex(int selectedIndex) {
    // -1 means no selection; an index equal to or above size is rejected.
    Preconditions2.requireTrue(selectedIndex == -1 || selectedIndex < this.size());
    this.selectedIndex = selectedIndex;
  }

  public final TreeColumn<ElementType> add(@NotNull TreeColumn<ElementType> column) {
    if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // TreeColumn does not override equals, so this rejects only the same instance added twice, not
    // another column with the same name.
    Preconditions2.requireFalse(this.columns.contains(column));
    // The position is set before appending, so it equals the index the column lands at: the first
    // column gets 0, the second 1.
    column.setSortPosition(this.columns.size());
    this.columns.add(column);
    return column;
  }

  public final void addAndSelect(@NotNull TreeColumn<ElementType> column) {
    if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // setActive returns the same column, so that instance is flagged and then added; flags on
    // other columns are left unchanged.
    this.add(column.setActive(true));
  }

  @NotNull
  public final ArrayList<? extends TreeColumn<ElementType>> getColumns() {
    ArrayList cs = this.columns;
    if (cs == null)
      throw new IllegalStateException("Method must not return null");
    else
      return cs;
  }

  @NotNull
  public final ArrayList<? extends TreeColumn<ElementType>> asList() { return getColumns(); }

  /** Identifies the layout: sets with the same column names in the same order have the same id. */
  public final int getId() {
    int id = 1;
    for (TreeColumn<ElementType> column : columns) {
      id = 31 * id + column.name.hashCode();
    }
    return id;
  }

  public final int size() {
    return this.columns.size();
  }

  /** size under the name the column scroll bars call. */
  public final int count() { return size(); }

  @NotNull
  public final TreeColumn<ElementType> get(int index) {
    TreeColumn column = this.columns.get(index);
    if (column == null)
      throw new IllegalStateException("Method must not return null");
    else
      return column;
  }

  @NotNull
  public final TreeColumn<ElementType> byColumn(int index) { return get(index); }

  public final TreeColumn<ElementType> elementAt(int index) { return get(index); }

  @NotNull
  public final TreeColumn<ElementType> withColumn(int index) { return get(index); }

  @Nullable
  public final TreeColumn<ElementType> getActive() {
    if (this.columns.isEmpty()) return null;
    int i = 0;

    for(int size = this.columns.size(); i < size; ++i) {
      TreeColumn column = this.columns.get(i);
      if (column.isActive()) return column;
    }

    // No column is flagged active, so the first one stands in; null is returned only for an empty
    // set.
    return this.columns.getFirst();
  }

  public final void setActiveColumn(@Nullable TreeColumn<ElementType> toActivate) {
    // Null is allowed and leaves every column inactive, so getActive then falls back to the first
    // column.
    Preconditions2.requireTrue(toActivate == null || this.columns.contains(toActivate));
    int i = 0;

    for(int size = this.columns.size(); i < size; ++i) {
      this.columns.get(i).setActive(false);
    }

    if (toActivate != null) toActivate.setActive(true);
  }
}
