/*
 * Marker type for table rows; EMPTY is a shared zero-length array.
 */
package com.alvero.ak.calls;

public interface Row {
  Row[] EMPTY = new Row[0];
}
