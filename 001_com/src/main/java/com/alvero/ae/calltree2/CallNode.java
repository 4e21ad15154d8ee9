/*
 * Common row type for the call tree table, with a shared empty array.
 */
package com.alvero.ae.calltree2;

public interface CallNode {
  CallNode[] EMPTY = new CallNode[0];
}
