/*
 * An interface that adds a combine step to Describable, taking a result marker and an argument
 * marker.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

public interface ComparableDescribable extends Describable {
  void combine(@NotNull MemPartMarker aResult, @NotNull MemPartMarker aArgument);
}
