/*
 * Four kinds of content: empty, all zeros, one repeated non-zero value, or anything else.
 */
package com.alvero.dump.lookup;

public enum ContentKind {
  EMPTY, ALL_ZEROS, ALL_SAME_NON_ZERO, OTHER
}
