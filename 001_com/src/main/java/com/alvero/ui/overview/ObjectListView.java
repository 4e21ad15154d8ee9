package com.alvero.ui.overview;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

/**
 * A panel that lists object groups. The view source of a TreeWrapperView under the names its implementers use.
 */
public interface ObjectListView<T> extends ViewSource<T> {
  JComponent asComponent();

  DataView<T> getObjectList();

  @Override
  default JComponent createView() {
    // createView and getBinding only forward, so implementers supply just asComponent and
    // getObjectList.
    return asComponent();
  }

  @Override
  default DataView<T> getBinding() {
    return getObjectList();
  }
}
