/*
 * Row type for tree entries; EMPTY is a shared zero-length array.
 */
package com.alvero.ae.methodlist;

public interface Row extends CallNode {
    Row[] EMPTY = new Row[0];
}
