/*
 * Base for tree models whose rows are CallEntry objects, starting empty with an optional filter.
 */
package com.alvero.ae.methodlist;

import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.annotations.Nullable2;

public abstract class TreeRowModel extends ElementTreeModel2<CallEntry> {
   protected TreeRowModel(@Nullable2 ElementFilter<? super CallEntry> filter) {
      super(CallEntry.EMPTY4, filter);
   }
}
