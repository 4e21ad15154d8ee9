/*
 * Declares four group modes, in this order.
 */
package com.alvero.ak.action;

public enum GroupMode {
  NONE,

  POPUP,

  CAPTION_POPUP,

  CAPTION_PREFIX,
}
