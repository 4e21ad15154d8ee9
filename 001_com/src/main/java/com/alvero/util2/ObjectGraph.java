package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.MethodInvoker;

/**
 * {@link MethodInvoker} under the name that the file choosers use to call a look-and-feel's
 * non-public methods.
 */
public final class ObjectGraph extends MethodInvoker {
  /**
   * A failure of the method lookup surfaces here as a checked Exception.
   */
  public ObjectGraph(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull Class<?>... paramTypes) throws Exception {
    super(clazz, methodName, paramTypes);
  }
}
