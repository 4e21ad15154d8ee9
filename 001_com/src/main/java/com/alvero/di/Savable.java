package com.alvero.di;

/**
 * Implementations must be safe to call from the autosave thread.
 */
public interface Savable {
  /**
   * Save state. This method is not guaranteed to be called in the EDT.
   */
  void save();
}
