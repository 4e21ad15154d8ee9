package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * A test method shown by its class and method name. The annotation is optional extra text and
 * may be null.
 */
public interface Labeled {
  @NotNull
  String getClassName();

  @NotNull
  String getMethodName();

  @Nullable
  String getAnnotation();
}
