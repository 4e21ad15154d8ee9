/*
 * Renders the cells of one table column by reusing a single Row as the component for every cell.
 * Each createComponent call clears the Row and copies the cell's selection, matcher and column
 * index from the CellState. It then lets the subclass fill the Row in applyConfig and writes the
 * hover state back into the CellState. Text appended while the cell is selected has its style
 * passed through forSelected. The ElementAdapter that getCellMap returns handles hit testing and
 * hands each rendered element to the validateElement hook.
 */
package com.alvero.ui;

import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class ColumnHtmlRenderer<ElementType> extends Row implements ColumnDefinition<ElementType> {
  @NotNull
  private final ElementAdapter adapter = new ElementAdapter(this);
  @NotNull
  private HorizontalAlignment alignment = HorizontalAlignment.LEFT;

  protected ColumnHtmlRenderer() {
  }

  protected void validateElement(@NotNull DataView<?> dataView, @NotNull ElementType element) {
  }

  @NotNull
  @Override
  public final ElementRenderer<DataView<?>, ElementType> getCellMap() {
    return adapter;
  }

  @NotNull
  @Override
  public final JComponent createComponent(@NotNull CellState<? extends ElementType> state) {
    // reset comes first because the same instance serves every cell, so without it content from
    // the previous cell would carry over.
    reset();
    selected = state.selected;
    matcher = state.matcher;
    index = state.columnIndex;

    applyConfig(state);

    state.hovered = isHovered();
    // Width bounds are measured only for a cell that is both focused and hovered; otherwise
    // minWidth and maxWidth in the state are left untouched.
    if (state.focused && state.hovered) {
      column.measure();
      state.minWidth = column.minWidth;
      state.maxWidth = column.maxWidth;
    }

    return this;
  }

  @NotNull
  @Override
  public final HorizontalAlignment getHorizontalAlignment() {
    return alignment;
  }

  public final void setAlignment(@NotNull HorizontalAlignment value) {
    alignment = value;
  }

  protected abstract void applyConfig(@NotNull CellState<? extends ElementType> state);

  @NotNull
  @Override
  public final IconTarget appendText(@NotNull String text, @NotNull Style style) {
    super.appendText(text, style.forSelected(selected));
    return this;
  }

  @Override
  public final void appendComponent(@NotNull LongText longText, @NotNull Style style) {
    super.appendComponent(longText, style.forSelected(selected));
  }

  private final class ElementAdapter extends HitTestAdapter {
    public ElementAdapter(@NotNull Row owner) {
      super(owner);
    }

    public void handleElement(@NotNull DataView<?> owner, @NotNull ElementType element, int index) {
      validateElement(owner, element);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void render(@NotNull Object owner, @NotNull Object element, int index) {
      // Both casts are unchecked, so owner must be a DataView or a ClassCastException is thrown
      // here; the element cast itself checks nothing at runtime.
      handleElement((DataView<?>)owner, (ElementType)element, index);
    }
  }
}
