package com.alvero.g.d.patch;

/**
 * Classifies an array's content by its values.
 */
public enum ArrayFill
{
  /** Array has no elements. */
  EMPTY,
  /** All content is zero 0x0. */
  ALL_ZEROS,
  /** All content is the same non-zero. */
  ALL_SAME_NON_ZERO,
  /** Any other content. */
  OTHER,
}
