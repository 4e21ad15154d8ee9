/*
 * Declares a single no-argument callback, usable as a lambda target.
 */
package com.alvero.license;

@FunctionalInterface
public interface ErrorAction {
  void execute();
}
