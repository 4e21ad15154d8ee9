/*
 * Keeps a tree of call frames as numbered records. Each FrameNode holds a parent, a first-child
 * and a next-sibling index plus a code point, and -1 marks an absent link. findOrAddChild grows
 * the tree by appending each new node at the current record count, so indices follow insertion
 * order under the root at 0. Methods, method indices and line numbers come from the
 * CodePointTable, and getLineOf may remap a line through ClassResolver using the parent frame's
 * declaring class. putRecord and fillRecord convert nodes to and from FrameRecordProto, leaving -1
 * links out of the message.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.core.snapshot.PooledBitMarker;
import app.hash.IntIntMap;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.FrameTableProto;
import com.alvero.reference.ClassResolver;
import com.alvero.util2.Checks;
import com.alvero.util2.InvalidIndexException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameTable extends RecordTable {
    public FrameTable(@NotNull final CodePointTable codeSource, @NotNull final ClassResolver classResolver) {
        super(FrameTableProto.getDefaultInstance());
        this.codeSource = codeSource;
        this.classResolver = classResolver;
        // Installs the root at index 0 so findOrAddChild(0, ...) has a node to hang top-level
        // frames on; findMethod returns null for it and getMethod rejects it.
        setRecord(0, new FrameNode());
    }

    /**
     * Builds on an existing table through the RecordTable constructor; unlike the other
     * constructor it adds no root record of its own.
     */
    public FrameTable(
            @NotNull final FrameTable markerTable,
            @NotNull final CodePointTable codeSource,
            @NotNull final ClassResolver classResolver) {
        super(markerTable);
        this.codeSource = codeSource;
        this.classResolver = classResolver;
    }

    /**
     * Gives -1 both for a missing record and for a node whose parent link was never set.
     */
    public int parentFrameOf(final int record) {
        final FrameNode node = (FrameNode) this.findRecord(record);
        return node == null ? -1 : node.getParentFrame();
    }

    public int firstChildOf(final int record) {
        final FrameNode node = (FrameNode) this.findRecord(record);
        return node == null ? -1 : node.getFirstChildFrame();
    }

    public int nextSiblingOf(final int record) {
        final FrameNode node = (FrameNode) this.findRecord(record);
        return node == null ? -1 : node.getNextSiblingFrame();
    }

    /**
     * Gives 0 for a missing record, and getLineOf and markFramesWith treat code point 0 as "no
     * code".
     */
    public int codePointOf(final int record) {
        final FrameNode node = (FrameNode) this.findRecord(record);
        return node == null ? 0 : node.getCodePoint();
    }

    /**
     * Optional links absent from the message become -1, the table's no-link value; the code point
     * is taken as is.
     */
    void putRecord(final int key, @NotNull final FrameRecordProto.Builder builder) {
        this.setRecord(
                key,
                new FrameNode(
                        builder.hasParentFrame() ? builder.getParentFrame() : -1,
                        builder.hasFirstChildFrame() ? builder.getFirstChildFrame() : -1,
                        builder.hasNextSiblingFrame() ? builder.getNextSiblingFrame() : -1,
                        builder.getCodePoint()));
    }

    /**
     * Inverse of putRecord: only links other than -1 are written, so a node without a parent
     * round-trips to a message without that field. A missing record returns null and leaves the
     * builder untouched.
     */
    public @Nullable FrameRecordProto fillRecord(final int record, @NotNull final FrameRecordProto.Builder builder) {
        final FrameNode node = (FrameNode) this.findRecord(record);
        if (node == null)
            return null;

        final int parentRecord = node.getParentFrame();
        if (parentRecord != -1)
            builder.setParentFrame(parentRecord);

        final int firstChild = node.getFirstChildFrame();
        if (firstChild != -1)
            builder.setFirstChildFrame(firstChild);

        final int nextSibling = node.getNextSiblingFrame();
        if (nextSibling != -1)
            builder.setNextSiblingFrame(nextSibling);

        return builder.setCodePoint(node.getCodePoint()).build();
    }

    /**
     * Scans the sibling chain under record for a child with the same code point; if none is found,
     * appends a node at index getRecordCount() and links it after the last sibling, or as the
     * first child. Example: root 0 has children 1 (cp 7) and 2 (cp 9), count 3; findOrAddChild(0,
     * 9) returns 2, while findOrAddChild(0, 5) creates record 3 and sets node 2's next sibling to
     * 3. The record is fetched with getRecord, not findRecord, so it is expected to exist.
     */
    public int findOrAddChild(final int record, final int codePoint) {
        final FrameNode node = (FrameNode) this.getRecord(record);
        int prevSibling = -1;

        for (int child = node.getFirstChildFrame(); child != -1;) {
            final FrameNode childNode = (FrameNode) this.getRecord(child);
            if (childNode.getCodePoint() == codePoint)
                return child;

            prevSibling = child;
            child = childNode.getNextSiblingFrame();
        }

        // The new index equals the record count, which relies on records being numbered densely
        // from 0.
        final int size = this.getRecordCount();
        if (prevSibling == -1)
            node.setFirstChildFrame(size);
        else
            ((FrameNode) this.getRecord(prevSibling)).setNextSiblingFrame(size);

        this.setRecord(size, new FrameNode(record, -1, -1, codePoint));
        return size;
    }

    /**
     * Short-circuits on 0 and negatives so getMethod, which throws for them, is only reached with
     * positive records.
     */
    public boolean hasMethodAt(final int record) {
        return record > 0 && this.getMethod(record).isBlocking();
    }

    /**
     * Record 0 is the root and has no method; a positive record that is missing yields code point
     * 0, which is passed to resolve unchanged.
     */
    public @Nullable Method findMethod(final int record) {
        if (record == 0)
            return null;

        if (record < 0)
            throw new InvalidIndexException(record);

        return this.codeSource.resolve(this.codePointOf(record));
    }

    /**
     * Non-null form of findMethod: it also rejects 0 and calls Checks.fail when the code point
     * resolves to no method.
     */
    public @NotNull Method getMethod(final int record) {
        if (record <= 0)
            throw new InvalidIndexException(record);

        final Method method = this.findMethod(record);
        if (method == null)
            Checks.fail();
        return method;
    }

    /**
     * Delegates to getMethod with the same checks.
     */
    public @NotNull Method getCodePoint(final int record) { return getMethod(record); }

    /**
     * Delegates to getMethod with the same checks.
     */
    public @NotNull Method getFrame(final int record) { return getMethod(record); }

    /** The nearest ancestor of the frame whose method is not flagged by the filter (-1 when a parent record is missing). */
    public int resolveAlias(int record) {
        // Returns the frame itself when its method is not aliased. Inputs of 0 or below come back
        // unchanged without any method lookup, since the loop only runs for positive records.
        while (record > 0 && this.getMethod(record).aliased) {
            record = this.parentFrameOf(record);
        }
        return record;
    }

    /**
     * If the frame's method is marked ownPseudo, its parent index is used instead; 0, and frames
     * with no resolvable method, are returned as given. Negative input throws from findMethod.
     */
    public int effectiveFrame(final int stackFrame) {
        final Method method = this.findMethod(stackFrame);
        return method == null || !method.ownPseudo ? stackFrame : this.parentFrameOf(stackFrame);
    }

    /**
     * A missing frame gives code point 0, which is handed to resolveMethodIndex as is.
     */
    public int getClassIdOf(final int stackFrame) {
        return this.codeSource.resolveMethodIndex(this.codePointOf(stackFrame));
    }

    /**
     * The raw line comes from the frame's own code point. When the parent is a real frame with a
     * method, classResolver remaps it using the parent's declaring class name; otherwise the raw
     * value is returned.
     */
    public int getLineOf(final int record) {
        final int codePoint = this.codePointOf(record);
        if (codePoint == 0)
            return 0;

        final int rawInfo = this.codeSource.resolveLineNumber(codePoint);
        final int parentRecord = this.parentFrameOf(record);
        if (parentRecord > 0) {
            final Method parent = this.findMethod(parentRecord);
            if (parent != null)
                return this.classResolver.mapLine(parent.getDeclaringClass().getQualifiedName(), rawInfo);
        }

        return rawInfo;
    }

    /**
     * The range is inclusive at both ends; records with code point 0, missing ones included, are
     * never marked.
     */
    public void markFramesWith(
            @NotNull final PooledBitMarker marker, final int methodIndex, final int start, final int end) {
        for (int record = start; record <= end; ++record) {
            final int codePoint = this.codePointOf(record);
            if (codePoint != 0 && this.codeSource.resolveMethodIndex(codePoint) == methodIndex)
                marker.mark(record);
        }
    }

    /**
     * Same as markFramesWith.
     */
    public void markNodes(@NotNull final PooledBitMarker marker, final int methodIndex, final int start, final int end) {
        markFramesWith(marker, methodIndex, start, end);
    }

    /**
     * Maps each frame on the path from frame up to the root to the line of its child on that path,
     * so the start maps to 0. Example: chain 5 -> 3 -> 1 with getLineOf(5)=40 and getLineOf(3)=12
     * gives {5:0, 3:40, 1:12}. The walk ends where CallFrame.isChildIndex rejects the index.
     */
    public @NotNull IntIntMap buildPath(final int frame) {
        final IntIntMap map = new IntIntMap();
        int line = 0;
        for (int currentFrame = frame; CallFrame.isChildIndex(currentFrame); currentFrame = this.parentFrameOf(currentFrame)) {
            map.put(currentFrame, line);
            line = this.getLineOf(currentFrame);
        }

        return map;
    }

    /**
     * RecordTable hook for loading a record from a message; the cast requires a
     * FrameRecordProto.Builder.
     */
    @Override
    void fillRecord(final int key, @NotNull final GeneratedMessage.Builder builder) {
        this.putRecord(key, (FrameRecordProto.Builder) builder);
    }

    /**
     * RecordTable hook for writing a record out; the cast requires a FrameRecordProto.Builder.
     */
    @Override
    public @Nullable Message toMessage(final int record, @NotNull final GeneratedMessage.Builder builder) {
        return this.fillRecord(record, (FrameRecordProto.Builder) builder);
    }

    /**
     * Resolves code points to methods, method indices and raw line numbers.
     */
    @NotNull private final CodePointTable codeSource;
    /**
     * Remaps raw line numbers per declaring class in getLineOf.
     */
    @NotNull private final ClassResolver classResolver;

    /**
     * Equals the record count, which is also the index the next findOrAddChild would assign.
     */
    public int frameCapacity() { return getRecordCount(); }
}
