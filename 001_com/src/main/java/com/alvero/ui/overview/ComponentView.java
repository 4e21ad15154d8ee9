package com.alvero.ui.overview;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

/**
 * A component with a data view. The view source of a TreeWrapperView under the names its implementers use.
 */
public interface ComponentView<T> extends ViewSource<T> {
  JComponent getComponent();

  DataView<T> getView();

  @Override
  default JComponent createView() {
    // createView and getBinding only forward, so implementers supply just getComponent and
    // getView.
    return getComponent();
  }

  @Override
  default DataView<T> getBinding() {
    return getView();
  }
}
