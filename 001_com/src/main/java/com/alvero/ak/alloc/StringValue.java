/*
 * Wraps a non-null string so it can appear as a table row and serve as a Reference.
 */
package com.alvero.ak.alloc;

import com.alvero.alloc.Reference;

import org.jetbrains.annotations.NotNull;

public class StringValue implements Row, Reference
{
  private final String value;

  public StringValue( @NotNull String value )
  {
    this.value = value;
  }

  @NotNull
  public String getValue()
  {
    return this.value;
  }
}
