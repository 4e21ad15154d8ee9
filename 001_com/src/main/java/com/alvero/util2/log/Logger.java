package com.alvero.util2.log;

/**
 * The static logging of {@link Log} under the name that some parsers import.
 */
public final class Logger extends Log {
  /**
   * Private: the class only carries the inherited static methods, never an instance.
   */
  private Logger() {
  }
}
