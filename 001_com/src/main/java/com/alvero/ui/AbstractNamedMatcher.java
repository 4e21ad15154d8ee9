/*
 * Matchers that each give a holder an optional label, with equivalence fixed by the base class.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public abstract class AbstractNamedMatcher<DataHolder> implements DataMatcher<DataHolder> {
   @Override
   public final boolean isEquivalent(@NotNull DataHolder holder, @NotNull DataMatcher<DataHolder> other) {
      if (holder == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (other == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         // Both arguments were checked non-null, yet no two matchers are ever reported equivalent.
         return false;
      }
   }

   /**
    * Subclasses may return null when a holder has no label.
    */
   @Nullable
   public abstract String getLabel(@NotNull DataHolder holder);
}
