package com.alvero.snapshot;

/**
 * Identifies a call tree node by its index.
 *
 * @see FrameTable
 */
public final class CallFrame {
  /**
   * The index of the call tree's root.
   */
  public static final int INDEX_ROOT = 0;

  /**
   * The first index below the root.
   */
  public static final int INDEX_FIRST = 1;

  /**
   * The index representing absence of a call frame.
   */
  public static final int INDEX_NONE = -1;

  private final int index;

  /**
   * Negative indexes are rejected, so INDEX_NONE can never be wrapped in a CallFrame.
   */
  public CallFrame(int index) {
    if (index < 0) {
      throw new IllegalArgumentException("invalid index: " + index);
    }
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public boolean isRoot() {
    return index == INDEX_ROOT;
  }

  /**
   * Whether the given index is not the root's and not a negative one.
   */
  public static boolean isNonRootIndex(int index) {
    // Both the root (0) and INDEX_NONE (-1) fall below INDEX_FIRST and give false.
    return index >= INDEX_FIRST;
  }

  @Override
  public String toString() {
    // equals and hashCode are not overridden, so two frames with the same index print different
    // identity hashes.
    return "CallFrame@" + Integer.toHexString(hashCode()) + "{" + index + "}";
  }

  /** The root stands for no selected frame. */
  public boolean isEmpty() {
    return isRoot();
  }
}
