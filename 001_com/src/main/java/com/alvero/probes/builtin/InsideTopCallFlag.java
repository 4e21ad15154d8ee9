/*
 * Gives each thread its own one-element flag array, initially false.
 */
package com.alvero.probes.builtin;

final class InsideTopCallFlag extends ThreadLocal<boolean[]> {
  protected boolean[] initialValue() {
    return new boolean[1];
  }
}
