package com.alvero.ui.callgraph;

import com.alvero.ae.callgraph.MethodListView;
import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;

/** The Method column's cell of the hot spot and callee tables: the method's icon and name (a MethodListView). */
public class IconCellLayout<T extends SourcePoint> extends MethodListView<T> {
  /**
   * The icons go to MethodListView unchanged; T only narrows the row type.
   */
  public IconCellLayout(@NotNull IconSet icons) {
    super(icons);
  }
}
