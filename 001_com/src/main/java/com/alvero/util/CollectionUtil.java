package com.alvero.util;

import com.alvero.support.CollectionUtils;

/** {@link CollectionUtils} under the name that the heap views use. */
public final class CollectionUtil extends CollectionUtils {
  /**
   * Never instantiated; callers reach the inherited members through this name.
   */
  private CollectionUtil() {
  }
}
