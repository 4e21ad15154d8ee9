package com.alvero.ak.table;

/**
 * Tags an element that is always a leaf of its tree, so its children are never looked up.
 */
public interface LeafElement {
}
