/*
 * Holds a native storage handle as an object that a cleaner can track.
 */
package com.alvero.allocation;

public final class NativeHandle {
  public final long handle;

  public NativeHandle(long handle) {
    this.handle = handle;
  }
}
