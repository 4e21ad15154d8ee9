package com.alvero.ui.overview;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

/**
 * A panel that holds a table. The view source of a TreeWrapperView under the names its implementers use.
 */
public interface TableHolder<T> extends ViewSource<T> {
  JComponent getComponent();

  DataView<T> getTable();

  @Override
  default JComponent createView() {
    // createView and getBinding only forward, so implementers supply just getComponent and
    // getTable.
    return getComponent();
  }

  @Override
  default DataView<T> getBinding() {
    return getTable();
  }
}
