/*
 * Array-backed tagged sequence: count is the array length and get returns the element stored at
 * the index.
 */
package com.alvero.ak.arrayview;

import com.alvero.ui.TextLine;
import com.alvero.alloc.Reference;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaggedArray extends AbstractTaggedArray {
  private final Reference[] elements;

  public TaggedArray(@Nullable Object tag, @NotNull Reference[] elements, @NotNull TextLine type) {
    super(tag, type);
    Checks.checkElements(elements);
    this.elements = elements;
  }

  @Override
  public final int count() {
    return elements.length;
  }

  @Override
  @NotNull
  public final Reference get(int index) {
    // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException, and a null slot throws
    // IllegalStateException.
    Reference reference = elements[index];
    if (reference == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return reference;
  }

}
