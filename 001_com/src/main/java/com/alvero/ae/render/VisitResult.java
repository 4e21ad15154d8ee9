/*
 * What a visitor returns: stop, descend into the children, or skip them.
 */
package com.alvero.ae.render;

public enum VisitResult {
  BREAK,
  CONTINUE,
  NEXT_SIBLING
}
