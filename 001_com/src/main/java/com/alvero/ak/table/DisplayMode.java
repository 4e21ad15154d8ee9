/*
 * Two display choices, TEXT and VALUE, with no data or behaviour.
 */
package com.alvero.ak.table;

public enum DisplayMode {
   TEXT,
   VALUE
}
