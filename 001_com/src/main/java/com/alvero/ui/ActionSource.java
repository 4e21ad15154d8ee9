package com.alvero.ui;

import com.alvero.annotations.Nullable;

/**
 * What an action works on: the object of the selected row (see {@link SelectionSourceTracker}), and as a Describable
 * the heap objects of that row, which the lower tabs and the selected-objects actions open.
 */
public interface ActionSource extends Describable {

  /**
   * May be null, so actions must check it before use.
   */
  @Nullable Object getSubject();
}
