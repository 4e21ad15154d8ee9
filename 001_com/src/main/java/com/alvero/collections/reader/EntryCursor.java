package com.alvero.collections.reader;

/**
 * Interface for map entry interators
 */
public interface EntryCursor extends ElementCursor {
    /**
     * Key of the current iterator position
     * @return key
     */
    int key();

    /**
     * Value for the current iterator position
     * @return value
     */
    int value();
}
