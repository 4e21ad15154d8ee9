/*
 * Base for a tagged sequence of heap references. It keeps an optional tag and a type line.
 * Subclasses supply the element count and access to each Reference by index, and the class is
 * itself a Reference.
 */
package com.alvero.ak.arrayview;

import com.alvero.ui.TextLine;
import com.alvero.alloc.Reference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTaggedArray implements Reference {

  @Nullable
  private final Object tag;
  @NotNull
  private final TextLine type;

  protected AbstractTaggedArray(@Nullable Object tag, @NotNull TextLine type) {
    this.tag = tag;
    this.type = type;
  }

  @NotNull
  public final TextLine getType() {
    TextLine type = this.type;
    // A null type given to the constructor surfaces here as IllegalStateException rather than as a
    // null return.
    if (type == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return type;
  }

  @Nullable
  public final Object getTag() {
    return tag;
  }

  public abstract int count();

  @NotNull
  public abstract Reference get(int index);

}
