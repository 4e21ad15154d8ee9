/*
 * Interface with no methods, implemented by inspection panels; EMPTY is a shared zero-length
 * array.
 */
package com.alvero.ak.inspections;

public interface Inspectable {
  Inspectable[] EMPTY = new Inspectable[0];
}
