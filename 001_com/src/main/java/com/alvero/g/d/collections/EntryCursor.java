package com.alvero.g.d.collections;

public interface EntryCursor extends ArrayCursor {
    /**
     * Returns the key of the entry at the cursor.
     */
    default int key() { return getKey(); }

    default int value() { return getValue(); }

    default int getKey() { return key(); }

    default int getValue() { return value(); }

    /** The entry object itself (= index). */
    default int entry() { return index(); }

    /** A chunk range entry: its first and last id (= key and value). */
    default int getFromId() { return key(); }

    default int getToId() { return value(); }

    /** Steps to the entry that a lookup found (= advance); false when there is none. */
    default boolean isValid() { return advance(); }
}
