package com.alvero.ui.overview;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

/**
 * A panel that hosts a table. The view source of a TreeWrapperView under the names its implementers use.
 */
public interface TableHost<T> extends ViewSource<T> {
  JComponent getView();

  DataView<T> getTable();

  @Override
  default JComponent createView() {
    // createView and getBinding only forward, so implementers supply just getView and getTable.
    return getView();
  }

  @Override
  default DataView<T> getBinding() {
    return getTable();
  }
}
