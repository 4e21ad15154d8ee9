package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.AbstractListModel;

/**
 * A tree table model over the root elements it is given, under the name its callers use:
 * {@link AbstractListModel} does the work.
 */
public class RootNodeModel<T> extends AbstractListModel<T> {
  /**
   * Adds nothing to AbstractListModel but the name.
   */
  public RootNodeModel(@NotNull T[] roots) {
    super(roots);
  }
}
