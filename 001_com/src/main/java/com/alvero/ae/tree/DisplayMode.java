/*
 * Enumerates two display choices, text or value.
 */
package com.alvero.ae.tree;

public enum DisplayMode {
  TEXT,
  VALUE,
}
