/*
 * A node of a frame tree whose links are int indices for a parent, a first child and a next
 * sibling, so the children of a node form a chain that starts at firstChildFrame. The no-argument
 * form sets every link to -1 and codePoint to 0. Parent and codePoint are fixed, and only classes
 * in this package can relink children and siblings.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public class FrameNode {
    private final int parentFrame;
    private final int codePoint;
    private int firstChildFrame;
    private int nextSiblingFrame;

    public FrameNode() {
        this.parentFrame = -1;
        this.firstChildFrame = -1;
        this.nextSiblingFrame = -1;
        this.codePoint = 0;
    }

    public FrameNode(final int parent, final int firstChild, final int sibling, final int codePoint) {
        this.parentFrame = parent;
        this.firstChildFrame = firstChild;
        this.nextSiblingFrame = sibling;
        this.codePoint = codePoint;
    }

    /**
     * Gives a separate node, so relinking the copy leaves this one unchanged.
     */
    @NotNull
    public FrameNode copy() {
        return new FrameNode(this.parentFrame, this.firstChildFrame, this.nextSiblingFrame, this.codePoint);
    }

    public int getParentFrame() {
        return this.parentFrame;
    }

    public int getFirstChildFrame() {
        return this.firstChildFrame;
    }

    void setFirstChildFrame(final int newFirstChild) {
        this.firstChildFrame = newFirstChild;
    }

    public int getNextSiblingFrame() {
        return this.nextSiblingFrame;
    }

    void setNextSiblingFrame(final int newSibling) {
        this.nextSiblingFrame = newSibling;
    }

    public int getCodePoint() {
        return this.codePoint;
    }
}
