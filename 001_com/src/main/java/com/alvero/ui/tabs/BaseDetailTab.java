package com.alvero.ui.tabs;

import com.alvero.annotations.NotNull;
import com.alvero.ui.view.BaseView;

/**
 * A lower tab showing details of the selection in the upper table: {@link BaseView} under the name
 * its subclasses use.
 */
public abstract class BaseDetailTab extends BaseView {
  /**
   * Adds nothing to BaseView but the name.
   */
  protected BaseDetailTab(@NotNull String title) {
    super(title);
  }
}
