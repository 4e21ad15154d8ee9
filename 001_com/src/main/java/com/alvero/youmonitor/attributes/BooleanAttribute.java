/*
 * Boolean attribute kept as two shared instances, TRUE and FALSE. The private constructor means
 * of() always returns one of them, so comparing identity with == decides the value.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;

/**
 * @see Attribute
 *
 */
public class BooleanAttribute implements Attribute {
  @NotNull
  public static final BooleanAttribute TRUE = new BooleanAttribute();
  @NotNull
  public static final BooleanAttribute FALSE = new BooleanAttribute();

  private BooleanAttribute() {
  }

  @NotNull
  public static BooleanAttribute of(boolean b) {
    return b ? TRUE : FALSE;
  }

  public boolean isTrue() {
    return this == TRUE;
  }

  public boolean isFalse() {
    return this == FALSE;
  }

  @Override
  public String toString() {
    return String.valueOf(isTrue());
  }
}
