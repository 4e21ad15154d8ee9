/*
 * Callback taking the button whose selection changed, or null when cleared.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.Nullable;

@FunctionalInterface
public interface SelectionListener {
  void selectionChanged(@Nullable ToggleButton btn);
}
