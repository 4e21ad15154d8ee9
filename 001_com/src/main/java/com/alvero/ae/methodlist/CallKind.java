/*
 * Names five call kinds, from a direct call to UNDEFINED.
 */
package com.alvero.ae.methodlist;

public enum CallKind
  {
    DIRECT_CALL, BACK_CALL, METHOD_LIST, METHOD_LIST_CALL_COUNTING, UNDEFINED

  }
