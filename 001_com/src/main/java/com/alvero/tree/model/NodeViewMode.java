package com.alvero.tree.model;

/**
 * Each is* method is a plain identity check against one constant.
 */
public enum NodeViewMode {
    FILLED,
    LEFT,
    RIGHT,
    TREE;

    public boolean isFilled() {
        return this == FILLED;
    }

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }

    public boolean isTree() {
        return this == TREE;
    }

    /** The tree column, the one that shows the expand state of its rows. */
    public boolean isActive() { return isTree(); }
}
