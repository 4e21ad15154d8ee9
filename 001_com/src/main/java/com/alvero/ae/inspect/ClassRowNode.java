package com.alvero.ae.inspect;

import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public abstract class ClassRowNode
  extends ElementTreeModel2<ObjectRow>
{
  /**
   * Starts with no rows. The filter may be null.
   */
  protected ClassRowNode(@Nullable2 ElementFilter<ObjectRow> filter)
  {
    super(ObjectRow.EMPTY, filter);
  }

  /** The leaf test under the name the panels override. */
  @Override
  protected boolean computeIsLeaf(@NotNull ObjectRow row)
  {
    return hasNoChildren(row);
  }

  public boolean hasNoChildren(@NotNull ObjectRow row)
  {
    return super.computeIsLeaf(row);
  }

  /** The children of a row under the name the panels override. */
  @Override
  protected Object[] getChildElements(@NotNull Object element)
  {
    return computeChildren((ObjectRow)element);
  }

  @NotNull
  protected ObjectRow[] computeChildren(@NotNull ObjectRow row)
  {
    return (ObjectRow[])super.getChildElements(row);
  }

  /** Adds a column that is not the active one (register). */
  protected final void addSecondaryColumn(@NotNull TreeColumn<ObjectRow> column)
  {
    addColumn(column);
  }
}
