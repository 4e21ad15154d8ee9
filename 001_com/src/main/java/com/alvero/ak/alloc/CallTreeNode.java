package com.alvero.ak.alloc;

/**
 * Row object of a call tree.
 */
public interface CallTreeNode
{
}
