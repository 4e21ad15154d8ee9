package com.alvero.util2.logging;

/** {@link StackTraces} under the name that the event queue uses. */
public final class ExceptionUtil extends StackTraces {
  /**
   * Private, so this alias is reached only through its inherited static methods.
   */
  private ExceptionUtil() {
  }
}
