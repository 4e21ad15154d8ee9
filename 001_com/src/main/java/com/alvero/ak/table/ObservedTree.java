/*
 * Extends ElementTree with one TreeTableColumns set, through which callers register columns and
 * choose which one is the primary tree column.
 */
package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObservedTree<ElementType> extends ElementTree<ElementType> {

  /**
   * Created with the tree and never replaced; getObservers hands out this same instance.
   */
  private final @NotNull TreeTableColumns<ElementType> observers = new TreeTableColumns<>();

  public ObservedTree(@NotNull final ElementType[] roots) {
    super(roots);
  }

  public ObservedTree(@NotNull final ElementType[] roots, @Nullable final Filter<? super ElementType> filter) {
    super(roots, filter);
  }

  @SuppressWarnings("WeakerAccess")
  public final @NotNull TreeTableColumns<ElementType> getObservers() {
    return observers;
  }

  /**
   * Returns whatever TreeTableColumns.addColumn returns for the column.
   */
  public final Column<ElementType> register(@NotNull final Column<ElementType> column) {
    return observers.addColumn(column);
  }

  public final void registerPrimary(@NotNull Column<ElementType> column) {
    // Adds the column to the set first, then makes it the primary column.
    register(column);
    bindObserver(column);
  }

  /**
   * Makes the column the primary (tree) column; null clears it.
   */
  public final void bindObserver(@Nullable Column<ElementType> column) {
    observers.setPrimaryColumn(column);
  }


}
