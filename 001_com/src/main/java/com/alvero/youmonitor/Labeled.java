package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Something shown with a label and identified by an id. The annotation is optional extra text and
 * may be null.
 */
public interface Labeled {
  @NotNull
  String getLabel();

  @NotNull
  String getId();

  @Nullable
  String getAnnotation();
}
