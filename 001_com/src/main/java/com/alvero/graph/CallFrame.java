package com.alvero.graph;

/**
 * Wraps a non-negative call frame index.
 */
public final class CallFrame {
    public static final int ROOT_INDEX = 0;
    public static final int FIRST_INDEX = 1;
    public static final int NO_INDEX = -1;

    private final int myIndex;

    public CallFrame (int index) {
        // Negative values such as NO_INDEX are rejected; only indices of 0 or more are wrapped.
        if (index < 0) {
            throw new IllegalArgumentException("invalid index: " + index);
        }
        this.myIndex = index;
    }

    public final boolean isRoot () {
        return myIndex == ROOT_INDEX;
    }

    public final int getIndex () {
        return myIndex;
    }

    /**
     * @return true if the given frame index corresponds to a non-root frame.
     */
    public static boolean isChildIndex (int index) {
        // Index 0 is the root, and negative indices are not frames.
        return index >= FIRST_INDEX;
    }

    @Override
    public String toString () {
        // The hash in the text tells apart distinct instances that have the same index.
        return "CallFrame@" + Integer.toHexString(hashCode()) + "{" + myIndex + "}";
    }
}
