package com.alvero.util2;

import com.alvero.support.ArrayUtil;

/**
 * The array helpers of {@link ArrayUtil} under the name that the heap and view code imports.
 */
public final class ArrayUtils extends ArrayUtil {
  private ArrayUtils() {
  }
}
