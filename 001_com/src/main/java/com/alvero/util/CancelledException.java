package com.alvero.util;

/**
 * Thrown when the user cancels a background task; it ends the task silently, and a progress dialog
 * that finds it anywhere in a cause chain treats the task as cancelled rather than failed.
 */
public class CancelledException extends RuntimeException {
  /**
   * Takes no message or cause; the type alone marks a cancel.
   */
  public CancelledException() {
    super("Cancelled");
  }
}
