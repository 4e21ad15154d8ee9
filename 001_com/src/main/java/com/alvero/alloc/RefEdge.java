package com.alvero.alloc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference from the object referrerId through its reference slot fieldIndex. A fieldIndex of
 * -1 stands for the object itself, with no field.
 */
public class RefEdge implements Reference {
  private final int referrerId;
  private final int fieldIndex;

  public RefEdge(int referrerId, int fieldIndex) {
    this.referrerId = referrerId;
    this.fieldIndex = fieldIndex;
  }

  public final int getReferrerId() {
    return referrerId;
  }

  /**
   * The object that holds the field; the same as the referrer.
   */
  public final int getOwnerId() {
    // Both getters return referrerId and both are final, so a subclass cannot make owner and
    // referrer differ.
    return referrerId;
  }

  /**
   * Index of the reference in the referrer, or {@code -1} if there is none.
   */
  public final int getFieldIndex() {
    return fieldIndex;
  }

  /**
   * The edge this one was reached from. A plain edge has none; see {@link ParentedTreeNode}.
   */
  @Nullable
  public RefEdge getParent() {
    return null;
  }

  /**
   * True when the field points back at the referrer itself, a self reference.
   */
  public boolean isValidFor(@NotNull HeapSnapshot snapshot) {
    // The -1 test comes first, so getRef is never called with the no-field index.
    return fieldIndex != -1 && referrerId == snapshot.getRef(referrerId, fieldIndex);
  }
}
