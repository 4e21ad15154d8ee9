/*
 * Selects which layout TitledScrollPane installs: the standard one or an overlay one.
 */
package com.alvero.ae.scroll;

public enum ScrollMode {
  CLASSIC, OVERLAY
}
