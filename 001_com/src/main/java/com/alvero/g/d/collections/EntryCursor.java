package com.alvero.g.d.collections;

public interface EntryCursor extends IntCursor {
    /**
     * Returns the key of the entry at the cursor.
     */
    int key();

    int value();
}
