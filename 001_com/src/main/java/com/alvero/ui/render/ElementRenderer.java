/*
 * Renders an element by loading it into one reused CellState, together with the fixed values
 * false, -1 and null, and having the ColumnDefinition build a component from that state. The same
 * CellState is refilled on every render, so each call overwrites what the previous call set.
 * getMapping is not supported and always throws.
 */
package com.alvero.ui.render;

import com.alvero.ui.ElementMapping;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ElementRenderer<ElementType> implements SparkRenderer<ElementType> {
  @NotNull private final ColumnDefinition<ElementType> itemFactory;
  @NotNull private final CellState<ElementType> itemModel;

  public ElementRenderer(@NotNull ColumnDefinition<ElementType> itemFactory) {
    this.itemModel = new CellState<>();
    this.itemFactory = itemFactory;
  }

  @Override
  public @NotNull JComponent render(@NotNull NodeState<? extends ElementType> state) {
    this.itemModel.set(
            state.element,
            false,
            -1,
            null
    );
    return this.itemFactory.createComponent(this.itemModel);
  }

  @Override
  public @Nullable ElementMapping<Slot<?>, ElementType> getMapping() {
    throw new UnsupportedOperationException();
  }
}
