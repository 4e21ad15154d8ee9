/*
 * Wraps a config class name as a type node with an ordinal and a dimensions count, indexed through
 * the heap's type registry. Ordering compares full names case-insensitively and ignores the
 * ordinal. Equals requires both ordinal and name, while hashCode uses only the name, so equal
 * objects share a hash. Any ClassName sorts after every MemPackage.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public class ClassName extends CachedTypeRef {
  @NotNull
  private final com.alvero.config.ClassName name;
  private final int ordinal;

  private final int dimensions;
  protected static final int MIN_ORDINAL = 0;
  protected static final int MAX_ORDINAL = Integer.MAX_VALUE;

  public ClassName(@NotNull com.alvero.config.ClassName name, int ordinal, int dimensions) {
    this.name = name;
    // A negative ordinal is rejected here; the range runs from MIN_ORDINAL to MAX_ORDINAL.
    this.ordinal = Preconditions2.requireNonNegative(ordinal);
    this.dimensions = dimensions;
  }

  @NotNull
  public static ClassName of(@NotNull com.alvero.config.ClassName name) {
    // Uses ordinal MAX_ORDINAL and 0 dimensions, so hasDimensions returns false for the result.
    return new ClassName(name, MAX_ORDINAL, 0);
  }

  @NotNull
  public final com.alvero.config.ClassName getName() {
    return name;
  }

  public final int getOrdinal() {
    return ordinal;
  }

  public final com.alvero.config.ClassName getClassName() {
    return getName();
  }

  public final com.alvero.config.ClassName toClassName() {
    return getName();
  }

  public int getDimensions() {
    return dimensions;
  }

  public boolean hasDimensions() {
    return dimensions != 0;
  }

  /** The heap id of the class object: the loaders (HeapStorage, DataWriter) pass it as the third constructor argument. */
  public int getClassId() { return dimensions; }

  @Override
  public boolean isPendingFinalization() {
    return false;
  }

  /**
   * Any argument that is not a MemPackage is cast, so it must be a ClassName. Names that differ
   * only in case compare as 0 even when equals is false.
   */
  public final int compareNames(@NotNull CachedTypeRef other) {
    if (other instanceof MemPackage) return 1;
    final ClassName thatName = (ClassName) other;
    return name.getFullName().compareToIgnoreCase(thatName.name.getFullName());
    // ordinal is explicitly ignored
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ClassName)) return false;
    ClassName className = (ClassName) o;
    return ordinal == className.ordinal && name.equals(className.getName());
  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }

  public static final ClassName[] EMPTY_ARRAY = new ClassName[0];

  @Override
  public final String toString() {
    return "ClassName@" + Integer.toHexString(System.identityHashCode(this)) + "{" + name + " ordinal=" + ordinal + "}";
  }

  @Override
  public int compareTo(@NotNull CachedTypeRef that) {
    return compareNames(that);
  }
}
