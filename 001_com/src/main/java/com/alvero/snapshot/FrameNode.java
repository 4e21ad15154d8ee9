/*
 * Node of a frame tree held as indices: parent, first child and next sibling, with -1 meaning
 * none, plus a code point. Parent and code point are fixed, while the child and sibling links can
 * be changed from within the package as the tree is linked.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

public class FrameNode {
    /**
     * A detached node: every link is -1 and the code point is 0.
     */
    public FrameNode() {
        parentFrame = -1;
        firstChildFrame = -1;
        nextSiblingFrame = -1;
        codePoint = 0;
    }

    public FrameNode(int parentFrame, int firstChildFrame, int nextSiblingFrame, int codePoint) {
        this.parentFrame = parentFrame;
        this.firstChildFrame = firstChildFrame;
        this.nextSiblingFrame = nextSiblingFrame;
        this.codePoint = codePoint;
    }

    /**
     * The copy has its own link fields, so relinking it leaves this node unchanged.
     */
    @NotNull
    public FrameNode copy() {
        return new FrameNode(parentFrame, firstChildFrame, nextSiblingFrame, codePoint);
    }

    private final int parentFrame;
    private final int codePoint;
    private int firstChildFrame;
    private int nextSiblingFrame;

    public int getParentFrame() {
        return parentFrame;
    }

    public int getFirstChildFrame() {
        return firstChildFrame;
    }

    void setFirstChildFrame(int firstChildFrame) {
        this.firstChildFrame = firstChildFrame;
    }

    public int getNextSiblingFrame() {
        return nextSiblingFrame;
    }

    void setNextSiblingFrame(int nextSiblingFrame) {
        this.nextSiblingFrame = nextSiblingFrame;
    }

    public int getCodePoint() {
        return codePoint;
    }
}
