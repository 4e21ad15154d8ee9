/*
 * Holds one fixed string and exposes it as a row that is also a heap item.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.HeapItem;

public class NamedValue implements Row, HeapItem {
  private final String value;

  public NamedValue(@NotNull String value) {
    this.value = value;
  }

  @NotNull
  public String getValue() {
    return value;
  }
}
