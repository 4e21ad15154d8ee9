/*
 * Keeps call frames as a tree of FrameNode records addressed by int index, where each record links
 * to its parent, first child and next sibling (-1 meaning no link) and holds a code point that the
 * shared CodePointTable resolves to a method. The main constructor seeds index 0 as the root, and
 * childFrameFor grows the tree by appending each new record at index size(). fillRecord and
 * buildRecord convert records from and to FrameRecordProto, leaving -1 links unset. Queries such
 * as selfCost, buildStack, skipSynthetic and findVisibleFrame climb parent links toward the root.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.FrameTableProto;
import com.alvero.marker.PooledMarker;
import app.hash.FrameStack;

public final class FrameTable extends RecordList<FrameNode, FrameTableProto, FrameRecordProto.Builder> {
    /**
     * Resolves a frame's code point to its MethodInfo, method index and line number.
     */
    @NotNull private final CodePointTable methods;
    /**
     * Maps a line number under an owner class name; only selfCost uses it.
     */
    @NotNull private final ObfuscationMapper costs;

    public FrameTable(@NotNull CodePointTable methods, @NotNull ObfuscationMapper costs) {
        super(FrameTableProto.getDefaultInstance());
        this.methods = methods;
        this.costs = costs;
        // Seeding the root means childFrameFor(0, cp) finds its parent record on a fresh table.
        this.setRecord(0, new FrameNode());
    }

    public FrameTable(@NotNull FrameTable source, @NotNull CodePointTable methods, @NotNull ObfuscationMapper costs) {
        // Takes its records from source through the RecordList constructor and adds no root record
        // of its own.
        super(source);
        this.methods = methods;
        this.costs = costs;
    }

    /**
     * Gives -1 for an index with no record, the same value used for an absent link.
     */
    public int parentFrame(int stack) {
        FrameNode record = this.getRecord(stack);
        return record == null ? -1 : record.getParentFrame();
    }

    public int firstChildFrame(int frame) {
        FrameNode record = this.getRecord(frame);
        return record == null ? -1 : record.getFirstChildFrame();
    }

    public int nextSiblingFrame(int frame) {
        FrameNode record = this.getRecord(frame);
        return record == null ? -1 : record.getNextSiblingFrame();
    }

    /**
     * Gives 0 when there is no record; selfCost and markFrames treat code point 0 as no method.
     */
    public int codePoint(int frame) {
        FrameNode record = this.getRecord(frame);
        return record == null ? 0 : record.getCodePoint();
    }

    /** Puts a frame record at an index (a frame copied from another session's table). */
    public void fillRecord(int index, @NotNull FrameNode frame) { setRecord(index, frame); }

    void fillRecord(int nextId, @NotNull FrameRecordProto.Builder record) {
        // Absent links become -1, the mirror of buildRecord, which leaves -1 links unset, so -1
        // survives a round trip; the code point has no presence check.
        this.setRecord(nextId, new FrameNode(
                record.hasParentFrame() ? record.getParentFrame() : -1,
                record.hasFirstChildFrame() ? record.getFirstChildFrame() : -1,
                record.hasNextSiblingFrame() ? record.getNextSiblingFrame() : -1,
                record.getCodePoint()));
    }

    @Nullable
    public FrameRecordProto buildRecord(int frame, @NotNull FrameRecordProto.Builder builder) {
        FrameNode node = this.getRecord(frame);
        if (node == null)
            return null;
        int firstChildFrame = node.getFirstChildFrame();
        int parentFrame = node.getParentFrame();
        if (parentFrame != -1)
            builder.setParentFrame(parentFrame);
        if (firstChildFrame != -1)
            builder.setFirstChildFrame(firstChildFrame);
        int nextSiblingFrame = node.getNextSiblingFrame();
        if (nextSiblingFrame != -1)
            builder.setNextSiblingFrame(nextSiblingFrame);
        return builder.setCodePoint(node.getCodePoint()).build();
    }

    /**
     * Returns the child of the given frame with the given code point, appending a new child if there is none.
     */
    public int childFrameFor(int parentFrame, int codePoint) {
        // Fails through requireRecord when the parent index has no record.
        FrameNode parentNode = this.requireRecord(parentFrame);
        int nextChildFrame = parentNode.getFirstChildFrame();
        // No children yet: the new record becomes the first child, at index size().
        if (nextChildFrame == -1) {
            int childIndex = this.size();
            // The link and the new record must use the same childIndex, read from size() before
            // the record is added.
            parentNode.setFirstChildFrame(childIndex);
            this.setRecord(childIndex, new FrameNode(parentFrame, -1, -1, codePoint));
            return childIndex;
        }
        // Linear walk of the sibling chain; new children go to its end. Example: children 3 (cp 7)
        // then 5 (cp 9); asking for cp 9 returns 5, while cp 4 adds a record at size(), links it
        // from 5 and returns it.
        while (true) {
            FrameNode nextChildNode = this.requireRecord(nextChildFrame);
            if (nextChildNode.getCodePoint() == codePoint)
                return nextChildFrame;
            int nextSiblingFrame = nextChildNode.getNextSiblingFrame();
            if (nextSiblingFrame == -1) {
                int childIndex = this.size();
                nextChildNode.setNextSiblingFrame(childIndex);
                this.setRecord(childIndex, new FrameNode(parentFrame, -1, -1, codePoint));
                return childIndex;
            }
            else {
                nextChildFrame = nextSiblingFrame;
            }
        }
    }

    public boolean hasMethod(int index) {
        // Zero and negative indexes give false; a positive index returns the method's
        // isBlockingNative flag, and fails if the frame has no method.
        if (index <= 0)
            return false;
        return requireMethod(index).isBlockingNative();
    }

    @Nullable
    public MethodInfo getMethod(int stack) {
        // Index 0 is the root and has no method; negative indexes fail requirePositive.
        return stack == 0 ? null : this.methods.getMethod(this.codePoint(Preconditions2.requirePositive(stack)));
    }

    @NotNull
    public MethodInfo requireMethod(int index) {
        return Preconditions2.requireNonNull(this.getMethod(Preconditions2.requirePositive(index)));
    }

    public int skipSynthetic(int stack) {
        MethodInfo method = this.getMethod(stack);
        // Steps up a single level only, so a synthetic parent is returned as is.
        return method != null && method.isSynthetic() ? this.parentFrame(stack) : stack;
    }

    public int getLineNumber(int line) {
        // Returns the method index the table gives for the code point, the value getMethodId also
        // returns.
        return this.methods.methodIndexOf(this.codePoint(line));
    }

    /**
     * Code point 0 costs 0. Otherwise the line number is passed through costs under the full name
     * of the parent frame's method owner, and returned unmapped when the parent is the root,
     * absent (-1) or has no method.
     */
    public int selfCost(int stack) {
        int codePoint = this.codePoint(stack);
        if (codePoint == 0)
            return 0;
        int lineNumber = this.methods.lineNumberOf(codePoint);
        int parentFrame = this.parentFrame(stack);
        if (parentFrame > 0) {
            MethodInfo mainMethod = this.getMethod(parentFrame);
            if (mainMethod != null)
                return this.costs.mapLineNumber(mainMethod.getOwner().getFullName(), lineNumber);
        }
        return lineNumber;
    }

    public void markFrames(@NotNull PooledMarker marker, int method, int firstFrame, int lastFrame) {
        // The range is inclusive; it is empty when firstFrame > lastFrame.
        for (int frame = firstFrame; frame <= lastFrame; ++frame) {
            int codePoint = this.codePoint(frame);
            if (codePoint != 0 && this.methods.methodIndexOf(codePoint) == method) {
                marker.mark(frame);
            }
        }
    }

    @NotNull
    public FrameStack buildStack(int leafStack) {
        FrameStack treeStack = new FrameStack();
        int nextSelfCost = 0;
        // Each frame is stored with its child's self cost, not its own: for the chain 9 to 4 to 1,
        // it puts (9, 0), (4, selfCost(9)) and (1, selfCost(4)).
        for (int frame = leafStack; CallFrame.isNonRootIndex(frame); frame = this.parentFrame(frame)) {
            treeStack.put(frame, nextSelfCost);
            nextSelfCost = this.selfCost(frame);
        }
        return treeStack;
    }



    // Names under which callers walk the frame tree; getMethodId is the method index of the frame's code point.
    public int getParent(int frame) { return parentFrame(frame); }

    public int getFirstChild(int frame) { return firstChildFrame(frame); }

    public int getNextSibling(int frame) { return nextSiblingFrame(frame); }

    public int getMethodId(int frame) { return getLineNumber(frame); }

    /** The child of the given frame with the given code point, appended when missing. */
    public int append(int parentFrame, int codePoint) { return childFrameFor(parentFrame, codePoint); }

    /** An own (line) frame hangs under the frame of the method it belongs to. */
    public int getOwnerIndex(int ownFrame) { return parentFrame(ownFrame); }

    public int getMethodIndex(int ownFrame) { return parentFrame(ownFrame); }

    /** The frame of the method a frame shows: an own (line) frame gives its owner's frame. */
    public int findStack(int frame) {
        MethodInfo method = frame > 0 ? getMethod(frame) : null;
        // Non-positive frames come back unchanged.
        return method != null && method.isOwn ? parentFrame(frame) : frame;
    }

    /** Whether the frame's method is marked (hidden) by the method filter. */
    public boolean isFiltered(int frame) {
        MethodInfo method = frame > 0 ? getMethod(frame) : null;
        return method != null && method.isMarked();
    }

    /** The frame itself when it is not filtered, else its nearest ancestor that is not (0 at the root). */
    public int findVisibleFrame(int frame) {
        // Stops at the first non-positive index: 0 for the root, or -1 where a parent link is
        // absent.
        while (frame > 0 && isFiltered(frame)) {
            frame = parentFrame(frame);
        }
        return frame;
    }

    public int getChild(int parentFrame, int codePoint) { return childFrameFor(parentFrame, codePoint); }

    public int findOrAddChild(int parentFrame, int codePoint) { return childFrameFor(parentFrame, codePoint); }
}
