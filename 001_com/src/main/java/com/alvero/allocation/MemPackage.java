/*
 * Tree node for a package in a memory view, holding its subpackages and its classes. The
 * constructor rejects null elements in either array. Ordering puts packages before class entries
 * and sorts packages by name, ignoring case.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public final class MemPackage extends CachedTypeRef {
  public static final MemPackage[] EMPTY = new MemPackage[0];

  private final ClassName[] entries;
  private final MemPackage[] subPackages;
  private final String label;
  private final String packageName;

  public MemPackage(@NotNull String packageName, @NotNull String label, @NotNull MemPackage[] subPackages, @NotNull ClassName[] entries) {
    super();
    this.packageName = packageName;
    this.label = label;
    // The arrays are stored without copying, so later changes by the caller show through the
    // getters.
    this.subPackages = Preconditions2.checkNoNullElements(subPackages);
    this.entries = Preconditions2.checkNoNullElements(entries);
  }

  @Override
  public boolean isPendingFinalization() {
    return true;
  }

  public @NotNull String getLabel() {
    // An empty package name marks the root node, which is shown as "<All>" whatever label it was
    // given.
    if (getPackageName().isEmpty()) return "<All>";

    return label;
  }

  public @NotNull String getPackageName() {
    return packageName;
  }

  public @NotNull ClassName[] getEntries() {
    return entries;
  }

  public MemPackage[] getSubPackages() {
    return subPackages;
  }

  /**
   * Returns -1 for any ClassName, so packages sort first. Otherwise the element is cast to
   * MemPackage, and any other subtype causes a ClassCastException. For example, "java" against
   * "JAVAX" gives a negative result.
   */
  public final int compareWithElement(@NotNull CachedTypeRef element) {
    if (element instanceof ClassName) return -1;

    MemPackage memPackage = (MemPackage) element;
    return getPackageName().compareToIgnoreCase(memPackage.getPackageName());
  }

  @Override
  public final @NotNull String toString() {
    return "MemPackage@" + Integer.toHexString(System.identityHashCode(this)) + "{" + packageName + "}";
  }

  @Override
  public int compareTo(@NotNull CachedTypeRef o) {
    return compareWithElement(o);
  }
}
