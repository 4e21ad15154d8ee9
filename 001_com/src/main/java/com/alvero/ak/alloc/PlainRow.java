/*
 * Represents a source location, a method plus a line number, carrying per-column long weights and
 * linked into a tree of such locations. The public constructor requires non-empty weights and
 * records the root origin and the depth. The create factory builds a root placeholder with empty
 * weights, no origin and depth 0. Parent and children links are mutable and set by callers after
 * construction. compareLocation orders rows by method first and then by line.
 */
package com.alvero.ak.alloc;

import com.alvero.util2.ArrayUtils;
import com.alvero.util2.CommonUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.graph.Method;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source point (method and line) together with its metric values.
 */
public final class PlainRow {
    @NotNull
    public final Method point;
    public final int line;
    /**
     * Metric values, one per column.
     */
    @NotNull
    public final long[] weights;
    public boolean selected;
    /**
     * Not set by any constructor; callers link it after building the row.
     */
    @Nullable
    public PlainRow parent;
    @Nullable
    private ArrayList<PlainRow> children;
    /**
     * Null marks this row as a tree root; it is final, so a row never changes its root.
     */
    @Nullable
    private final PlainRow origin;

    public final int depth;

    public PlainRow(@NotNull Method _point, int _line, @NotNull long[] _weights, @Nullable PlainRow root, int _depth) {
        if (_point == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (_weights == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // Non-empty weights are required here, unlike the create path.
        if (_weights.length <= 0) {
            Checks.fail();
        }

        point = _point;
        line = _line;
        weights = _weights;
        origin = root;
        depth = _depth;
    }

    @NotNull
    public static PlainRow create(@NotNull Method point, int line) {
        if (point == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        return new PlainRow(point, line);
    }

    private PlainRow(@NotNull Method _point, int _line) {
        if (_point == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        point = _point;
        line = _line;
        // Placeholder rows bypass the non-empty rule and share the library's empty array.
        weights = ArrayUtils.EMPTY_LONG_ARRAY;
        origin = null;
        depth = 0;
    }

    /**
     * Creates the list lazily with capacity 1, so leaf rows allocate nothing. Repeated calls
     * return the same list.
     */
    @NotNull
    public ArrayList<PlainRow> ensureChildren() {
        if (children == null) {
            children = new ArrayList<>(1);
        }
        ArrayList<PlainRow> t = children;
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    /**
     * Returns null until ensureChildren has been called, so callers must handle a missing list.
     */
    @Nullable
    public ArrayList<PlainRow> getChildren() {
        return children;
    }

    @NotNull
    public PlainRow getRoot() {
        PlainRow t = CommonUtils.firstNonNull(origin, this);
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    /**
     * Rows built through create are always roots, because they get a null origin.
     */
    public boolean isRoot() {
        return origin == null;
    }

    public final int compareLocation(PlainRow other) {
        int i = point.compareWith(other.point);
        // The line numbers are compared only when both methods compare as equal.
        return i != 0 ? i : MathUtils.compare(line, other.line);
    }

    @Override
    public String toString() {
        return "SourcePoint@" + Integer.toHexString(hashCode()) + '{' + point + " line=" + line + '}';
    }
}
