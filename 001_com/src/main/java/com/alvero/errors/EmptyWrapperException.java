/*
 * Wrapper with no cause from the caller; it wraps a new, empty RuntimeException instead.
 */
package com.alvero.errors;

final public class EmptyWrapperException extends RuntimeWrapperException {
  public EmptyWrapperException() {
    super(new RuntimeException());
  }
}
