/*
 * Table row type over CallTreeNode with a shared empty array.
 */
package com.alvero.ak.alloc;

public interface Row extends CallTreeNode {
    Row[] EMPTY = new Row[0];
}
