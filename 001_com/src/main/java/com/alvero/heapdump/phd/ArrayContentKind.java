/*
 * Classifies array contents as empty, all zero, one repeated non-zero value, or mixed.
 */
package com.alvero.heapdump.phd;

public enum ArrayContentKind {
  EMPTY,
  ALL_ZEROS,
  ALL_SAME_NON_ZERO,
  OTHER

}
