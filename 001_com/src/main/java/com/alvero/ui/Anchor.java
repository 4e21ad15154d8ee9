/*
 * Maps placement names to fixed integer codes, which getCode returns for callers that need the
 * numeric form.
 */
package com.alvero.ui;

public enum Anchor
{
  CENTER(10),
  NORTH(11),
  SOUTH(15),
  EAST(13),
  WEST(17),
  NORTHWEST(18),
  SOUTHWEST(16),
  SOUTHEAST(14),
  BASELINE(256),
  BASELINE_LEADING(512),
  BASELINE_TRAILING(768);
  
  private final int code;
  
  private Anchor(int anchor)
  {
    this.code = anchor;
  }
  
  public int getCode()
  {
    return this.code;
  }
}
