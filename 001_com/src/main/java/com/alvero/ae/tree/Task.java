/*
 * Single-method action to run, taking no arguments and returning nothing.
 */
package com.alvero.ae.tree;

public interface Task {
  void run();
}
