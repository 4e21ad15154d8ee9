/*
 * Single-method filter whose accept takes an int, usable as a lambda.
 */
package com.alvero.ui;

@FunctionalInterface
public interface IntFilter extends IndexFilter {
  @Override
  boolean accept(int value);
}
