/*
 * Receives the tab whose selection changed; groups pass null when cleared.
 */
package com.alvero.ak.toggle;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface SelectionListener {
  void selectionChanged(@Nullable TabBuilder button);
}
