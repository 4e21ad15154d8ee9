/*
 * Call advance until it returns false; after each true result, current gives the element.
 */
package com.alvero.collections.reader;

public interface ElementCursor {
    boolean advance();
    int current();
}
