package com.alvero.ae.inspect;

import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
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
}
