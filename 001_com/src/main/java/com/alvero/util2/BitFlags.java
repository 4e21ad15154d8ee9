package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.BitMask;

/** {@link BitMask} under the name that the method and class records use. */
public final class BitFlags extends BitMask {
  /**
   * Takes any number of flags, including none.
   */
  public BitFlags(@NotNull Flag... flags) {
    super(flags);
  }
}
