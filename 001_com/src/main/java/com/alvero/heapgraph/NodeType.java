/*
 * Lists the node kinds in a heap snapshot with the numeric codes from the nodes array and their
 * display names. SnapshotLoader decodes each node's first field through fromCode and uses a kind's
 * name as the class name for the kinds that have a fixed name.
 */
package com.alvero.heapgraph;

import com.alvero.annotations.NotNull;

public enum NodeType {
    Hidden(0, "Hidden"),
    Array(1, "Array"),
    String(2, "String"),
    Object(3, "Object"),
    Code(4, "Code"),
    Closure(5, "Closure"),
    RegExp(6, "RegExp"),
    HeapNumber(7, "HeapNumber"),
    Native(8, "Native"),
    Synthetic(9, "Synthetic"),
    ConsString(10, "ConsString"),
    SlicedString(11, "SlicedString"),
    Symbol(12, "Symbol"),
    BigInt(13, "BigInt");

    @NotNull String myName;
    int code;

    private NodeType(int code, @NotNull String name) {
        this.code = code;
        this.myName = name;
    }

    /**
     * Scans all fourteen constants. An unknown code becomes a SnapshotException thrown unchecked,
     * which stops the whole load.
     */
    static NodeType fromCode(int value) {
        try {
            for (NodeType nodeType : values()) {
                if (nodeType.code == value) {
                    return nodeType;
                }
            }

            throw new SnapshotException("unexpected node type: " + value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public @NotNull String getName() {
        return this.myName;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
