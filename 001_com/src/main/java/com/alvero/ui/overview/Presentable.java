package com.alvero.ui.overview;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

/**
 * A panel that presents a tree of objects. The view source of a TreeWrapperView under the names its implementers use.
 */
public interface Presentable<T> extends ViewSource<T> {
  JComponent getComponent();

  DataView<T> getTree();

  @Override
  default JComponent createView() {
    // createView and getBinding only forward, so implementers supply just getComponent and
    // getTree.
    return getComponent();
  }

  @Override
  default DataView<T> getBinding() {
    return getTree();
  }
}
