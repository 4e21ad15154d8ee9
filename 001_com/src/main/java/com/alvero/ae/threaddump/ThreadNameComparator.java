/*
 * Sorts thread rows by name, ignoring case. Any pair that is not two ThreadItem rows compares
 * equal, and an argument that is not a StackFrame fails the cast in compare.
 */
package com.alvero.ae.threaddump;

import java.util.Comparator;

public final class ThreadNameComparator implements Comparator {

  public int compareNames(StackFrame sf1, StackFrame sf2) {
    if (sf1 instanceof ThreadItem && sf2 instanceof ThreadItem) {
      ThreadItem th1 = (ThreadItem) sf1;
      ThreadItem th2 = (ThreadItem) sf2;
      return th1.getName().compareToIgnoreCase(th2.getName());
    }
    return 0;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareNames((StackFrame) o1, (StackFrame) o2);
  }
}
