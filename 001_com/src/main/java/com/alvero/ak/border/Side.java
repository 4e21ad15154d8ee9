/*
 * Which edge of the panel carries its arrow; NONE draws no arrow.
 */
package com.alvero.ak.border;

public enum Side {
  NONE,
  TOP,
  LEFT,
  BOTTOM,
  RIGHT,
  ;
}
