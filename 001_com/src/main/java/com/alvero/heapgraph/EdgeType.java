/*
 * Lists the edge kinds in a heap snapshot, each with the numeric code used in the edges array and
 * a display name. fromCode turns a code back into a constant, and getBracketedName formats a kind
 * for display; for example, Weak gives "[Weak]".
 */
package com.alvero.heapgraph;

import com.alvero.annotations.NotNull;

public enum EdgeType {
    ContextVariable(0, "ContextVariable"),
    Element(1, "Element"),
    Property(2, "Property"),
    Internal(3, "Internal"),
    Hidden(4, "Hidden"),
    Shortcut(5, "Shortcut"),
    Weak(6, "Weak");

    @NotNull String myName;
    int code;

    private EdgeType(int code, @NotNull String name) {
        this.code = code;
        this.myName = name;
    }

    /**
     * Scans the seven constants in order. An unknown code throws the checked SnapshotException
     * through sneakyThrow, so callers need no throws clause.
     */
    static EdgeType fromCode(int value) {
        try {
            EdgeType[] edgeTypes = values();

            for (EdgeType edgeType : edgeTypes) {
                if (edgeType.code == value) {
                    return edgeType;
                }
            }

            throw new SnapshotException("unexpected edge type: " + value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @NotNull
    public String getBracketedName() {
        return "[" + this.myName + "]";
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
