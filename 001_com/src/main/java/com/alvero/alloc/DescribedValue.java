/*
 * Adapts a Descriptor to the Reference interface. Both the code and the description are read
 * straight from the wrapped descriptor's public fields.
 */
package com.alvero.alloc;

import org.jetbrains.annotations.NotNull;

public class DescribedValue implements Reference {

  @NotNull private final Descriptor descriptor;

  public DescribedValue(@NotNull Descriptor descriptor) {this.descriptor = descriptor;}

  @Override
  public int getCode() {
    return descriptor.code;
  }

  @Override
  @NotNull
  public String getDescription() {
    return descriptor.text;
  }
}
